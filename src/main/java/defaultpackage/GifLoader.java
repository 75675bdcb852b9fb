package defaultpackage;
public class GifLoader { public static GifLoader getInstance() { return null; } public interface GifLoadListener {} }
