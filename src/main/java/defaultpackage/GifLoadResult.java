package defaultpackage;
public class GifLoadResult  {}
