/*
 * Plain holder for one period of one terminal: its own id, the terminal id, the period's date,
 * node and terminal names, a unit code, and the average, minimum, maximum and raw values. Setters
 * store and getters return values without any checks. LinearChartPart reads raw and keys these
 * objects by date.
 */
package hu.bridatia.M2MApp.widget.sensor.model;

import java.util.Date;

/**
 * The min, average, max and last raw value of a terminal over one period.
 */
public class ProcessedData {

	private int id;
	private int terminalId;
	private Date date;
	private String nodeName;
	private String tName;
	/**
	 * Unit is an int code, not a label.
	 */
	private int unit;
	private double ave;
	private double min;
	private double max;
	/**
	 * Double.MAX_VALUE here is read by LinearChartPart as no value, so that period gets no chart
	 * point.
	 */
	private double raw;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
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

	public double getAve() {
		return ave;
	}

	public void setAve(double ave) {
		this.ave = ave;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getRaw() {
		return raw;
	}

	public void setRaw(double raw) {
		this.raw = raw;
	}
}
