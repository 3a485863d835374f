package aai.telemetry;

/**
 * What a telemetry session is started with; sessionStart needs appId, userId, brand, channelNo
 * and sessionId.
 */
public class SessionConfig {
    public String appId;
    public int type;
    public String userId;
    public String channelNo;
    public String model;
    public String brand;
    public boolean debug;
    public String info1;
    public String info2;
    public String info3;
    public String info4;
    public String sessionId;
}
