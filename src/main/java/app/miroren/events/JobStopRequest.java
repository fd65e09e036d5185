/*
 * Event carrying a job tag; AddressJob and GetVersionsJob cancel their in-flight call when it
 * equals their own TAG.
 */
package app.miroren.events;

public class JobStopRequest {
    private String jobTag;

    public JobStopRequest(String jobTag) {
        this.jobTag = jobTag;
    }

    public String getJobTag() {
        return jobTag;
    }

    public void setJobTag(String jobTag) {
        this.jobTag = jobTag;
    }
}
