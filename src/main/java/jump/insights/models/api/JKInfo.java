/*
 * Ecosystem and version tag that InsightsMetadata attaches to every event as its jdk field.
 */
package jump.insights.models.api;

public class JKInfo {

    public String ecosystem = "android";
    public String version = "2.6.1";

    public JKInfo() {
    }

    public JKInfo(String ecosystem) {
        this.ecosystem = ecosystem;
    }
}
