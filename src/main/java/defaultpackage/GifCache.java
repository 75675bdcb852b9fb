package defaultpackage;
public class GifCache  {}
