package defaultpackage;
public class VersionChecker { public static class UpgradeDialog {} }
