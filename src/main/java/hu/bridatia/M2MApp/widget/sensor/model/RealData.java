/*
 * Plain holder for the current reading of one terminal: date, node and terminal names, unit code
 * and value, with id doubling as the terminal id. Values pass through the setters and getters
 * unchanged and are not validated.
 */
package hu.bridatia.M2MApp.widget.sensor.model;

import java.util.Date;

/**
 * The latest reading of a terminal; its id is the terminal id.
 */
public class RealData {

	private int id;
	private Date date;
	private String nodeName;
	private String tName;
	private int unit;
	private double value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getTName() {
		return tName;
	}

	public void setTName(String tName) {
		this.tName = tName;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
