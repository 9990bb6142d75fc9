/*
 * Mutable holder of one RDS instance that RdsService.toInstance fills from a DescribeDBInstances
 * or DescribeDBInstanceAttribute item; its connection string and port give the address for
 * reaching the database.
 */
package com.tordenix.commons.rds;

/**
 * An RDS database instance with the address to connect to.
 */
public class RdsInstance {
    private String instanceId;
    private String name;
    /**
     * Set to the region that was queried when the answer item has no RegionId.
     */
    private String regionId;
    /**
     * When toInstance fills it, an unlisted or missing engine name becomes UNKNOWN rather than
     * null.
     */
    private EngineType engine;
    private String engineVersion;
    private String status;
    private String connectionString;
    /**
     * Kept as the text the API returns, so it must be parsed before use as a number.
     */
    private String port;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public EngineType getEngine() {
        return engine;
    }

    public void setEngine(EngineType engine) {
        this.engine = engine;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
