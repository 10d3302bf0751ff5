package oracle.nosql.util;

/**
 * Paces a retry loop: done once totalWait ms have passed since it was made,
 * sleeping retryInterval ms between tries.
 */
public class RetryHelper {
    private final long endTime;
    private final long retryInterval;

    public RetryHelper(long totalWait, long retryInterval) {
        this.endTime = System.currentTimeMillis() + totalWait;
        this.retryInterval = retryInterval;
    }

    public boolean isDone() {
        return System.currentTimeMillis() >= endTime;
    }

    public void sleep() throws InterruptedException {
        Thread.sleep(retryInterval);
    }
}
