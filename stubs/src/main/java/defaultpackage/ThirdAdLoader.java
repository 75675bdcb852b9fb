package defaultpackage;

/**
 * Stand-in for the ad aggregator's third network loader.
 */
class ThirdAdLoader extends PlaceholderAdLoader {
}
