package defaultpackage;

/**
 * Stand-in for the ad aggregator's second network loader.
 */
class SecondAdLoader extends PlaceholderAdLoader {
}
