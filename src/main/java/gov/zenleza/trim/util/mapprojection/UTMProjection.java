package gov.zenleza.trim.util.mapprojection;

/**
 * The UTMProjection is implemented by any object that defines a universal
 * transverse mercator projection.
 */
public interface UTMProjection extends MapProjection {
	/**
	 * Interface fields are implicitly public static final. Serialization reads the id declared in
	 * each class, so this sets none for implementers.
	 */
	static final long serialVersionUID = 1;

	/**
	 * gets the UTM zone number
	 */
	public int getZone();

	/**
	 * sets the UTM zone for this projection
	 * @param newZone the UTM zone
	 */
	public void setZone(int newZone);
}
