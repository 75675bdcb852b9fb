package defaultpackage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Templates for collages with GIF or video sources: rectangular cells only, since a playing clip
 * fills a rectangle.
 */
public class VideoCollageTemplets {
    public static final HashMap<Integer, ArrayList<PolygonShape>> TEMPLETS = CollageTemplets.build(false);
}
