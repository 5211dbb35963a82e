package gov.zenleza.trim.expo.ApexPopProc;

/**
 * The population loader opens its connections the same way as the HAPEM loader.
 */
public class ConnectionManager extends gov.zenleza.trim.expo.HapemProc.ConnectionManager {
}
