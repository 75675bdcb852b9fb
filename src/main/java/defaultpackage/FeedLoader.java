package defaultpackage;
public class FeedLoader  {}
