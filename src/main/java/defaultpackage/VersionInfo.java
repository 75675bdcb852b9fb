package defaultpackage;
public class VersionInfo  {}
