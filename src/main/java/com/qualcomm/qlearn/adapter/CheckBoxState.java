package com.qualcomm.qlearn.adapter;

/**
 * The check state of one course row: the course's name, whether it is checked, and the section id
 * (as a string) that the filters store. Equality is identity.
 */
public class CheckBoxState {

	private String name;
	private boolean selected;
	private String sectionID;

	public CheckBoxState(String name, boolean selected, String sectionID) {
		this.name = name;
		this.selected = selected;
		this.sectionID = sectionID;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSectionID() {
		return sectionID;
	}
}
