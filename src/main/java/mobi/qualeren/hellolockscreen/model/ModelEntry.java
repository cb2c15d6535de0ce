/*
 * Plain holder for a list entry: a title, a subtitle, an enabled flag and a row id.
 */
package mobi.qualeren.hellolockscreen.model;

public final class ModelEntry {

	private String title;
	private String subtitle;
	/**
	 * Starts false, and no method in this class assigns it, so isEnabled returns false for every
	 * instance.
	 */
	private boolean enabled = false;

	public final String getTitle() {
		return title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	private int rowId;

	public final int getRowId() {
		return rowId;
	}

	public final void setRowId(final int rowId) {
		this.rowId = rowId;
	}
}
