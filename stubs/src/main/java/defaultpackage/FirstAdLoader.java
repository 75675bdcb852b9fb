package defaultpackage;

/**
 * Stand-in for the ad aggregator's first network loader.
 */
class FirstAdLoader extends PlaceholderAdLoader {
}
