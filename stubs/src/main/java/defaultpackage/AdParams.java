package defaultpackage;

/**
 * Stand-in for the ad aggregator's request parameters (handed through to the requests).
 */
public class AdParams {
}
