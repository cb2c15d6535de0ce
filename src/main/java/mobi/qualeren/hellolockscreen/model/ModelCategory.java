/*
 * Plain holder for a category row: a label, a summary, a row id and an active flag.
 */
package mobi.qualeren.hellolockscreen.model;

public final class ModelCategory {

	private String label;
	private String summary;
	private int rowId;
	private boolean active;

	/**
	 * active begins false, and nothing else in this class assigns it, so isActive returns false
	 * for every instance built here.
	 */
	public ModelCategory() {
		active = false;
	}

	public final int getRowId() {
		return rowId;
	}

	public final void setRowId(final int rowId) {
		this.rowId = rowId;
	}

	public final boolean isActive() {
		return active;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final String getSummary() {
		return summary;
	}

	public final void setSummary(final String summary) {
		this.summary = summary;
	}
}
