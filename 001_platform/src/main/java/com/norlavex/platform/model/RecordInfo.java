package com.norlavex.platform.model;

/**
 * The server configuration record AGPManager keeps (getServerConfig); nothing fills it yet.
 */
public class RecordInfo {
}
