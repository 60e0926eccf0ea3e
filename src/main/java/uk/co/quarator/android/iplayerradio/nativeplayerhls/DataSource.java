package uk.co.quarator.android.iplayerradio.nativeplayerhls;

/**
 * A bare bones implementation of Playable.
 */
public class DataSource implements Playable {
	private String id;
	private String name;
	private String title;
	private String subtitle;
	private MetaData metaData;
	
	/**
	 * @param name
	 *  A readable name for the source, also used as its title.
	 *  
	 * @param id
	 *  A unique id that identifies the source.
	 */
	public DataSource(String name, String id, MetaData metaData) {
		// The name doubles as the title and the subtitle is left null, so callers showing the
		// subtitle must handle null.
		this(name, id, name, null, metaData);
	}
	
	public DataSource(String name, String id, String title, String subtitle, MetaData metaData) {
		this.name = name;
		this.id = id;
		this.name = name;
		this.title = title;
		this.subtitle = subtitle;
		this.metaData = metaData;
	} 
	
	@Override
	public void getUrlAsync(UrlReceiver callback) {
		// Intentionally left blank.
	}
	
	@Override
	public void requestNetworkUsageInfo(NetworkUsageInfoReceiver callback) {
		// Intentionally left blank.
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getUniqueIdentifier() {
		return id;
	}
	
	@Override
	public MetaData getMetaData() {
		return this.metaData;
	}
	
	@Override
	public String getTitle(){
		return title;
	}
	
	@Override
	public String getSubTitle(){
		return subtitle;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if(o != null) {
			if(o instanceof DataSource) {
				// Equality rests on the id alone; name, title and metadata are ignored. A null id
				// here or in the other source throws rather than returning false.
				same = ((DataSource) o).getUniqueIdentifier().equals(id);
			}
		}
		return same;
	}
	
	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing the id only; a null id throws.
		return id.hashCode();
	}
}
