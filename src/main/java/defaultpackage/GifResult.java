package defaultpackage;
public class GifResult extends GifLoadResult {}
