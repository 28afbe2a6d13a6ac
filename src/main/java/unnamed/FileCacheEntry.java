package unnamed;

public final class FileCacheEntry extends MediaConnector {
	private String fileName;
	private String cacheKey;

	public FileCacheEntry(final String uri) {
		this.protocolName = "file";
		this.uri = uri;
		// write stores and updates records under this hash of the uri.
		this.cacheKey = HashUtils.hash(uri);
		this.fileName = uri;
	}

	public final void setParameter(final String key, final String value) {
		super.setParameter(key, value);
	}

	public final byte[] read() {
		byte[] data = null;
		try {
			// Any exception from the lookup is dropped and null is returned, so null covers both
			// missing and failed reads.
			data = AppController.instance.settings.readFile(this.cacheKey, this.forceFile);
		} catch (Exception ex) {
		}
		return data;
	}

	// Updates an existing record when asked to and one is present, otherwise adds a new one
	public final void write(final byte[] data, final boolean isUpdate) {
		if (isUpdate && AppController.instance.settings.recordExists(this.cacheKey, this.forceFile)) {
			AppController.instance.settings.updateRecord(this.cacheKey, data, this.forceFile);
			return;
		}
		AppController.instance.settings.addRecord(this.cacheKey, data, this.forceFile);
	}

	public final void setActive(final boolean flag) {
	}
}
