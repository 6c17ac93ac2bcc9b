/*
 * Mutable holder of three int settings: performance, switch-off and switch-on. equals, hashCode
 * and compare all look at all three, so two instances with equal numbers count as the same mode.
 */
package com.tortevex.app.model;

public class TorteVexMode {
	/**
	 * Leaves all three settings at 0.
	 */
	public TorteVexMode()
	{
		;
	}

	/**
	 * The argument order differs from the fields: perf comes first, then swOff and swOn.
	 */
	public TorteVexMode(int perf, int swOff, int swOn)
	{
		switchOff = swOff;
		switchOn = swOn;
		performance = perf;
	}

	@Override
	public String toString() {
		return "TorteVexMode{" +
				"performance=" + performance +
				", switchOff=" + switchOff +
				", switchOn=" + switchOn +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TorteVexMode)) {
			return false;
		}

		TorteVexMode that = (TorteVexMode) o;

		if (performance != that.performance) {
			return false;
		}
		if (switchOff != that.switchOff) {
			return false;
		}
		return switchOn == that.switchOn;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination. For (performance 1, switchOff 2, switchOn 3):
		// 1, then 31*1+2=33, then 31*33+3=1026. Because the setters change these fields, an
		// instance's hash changes with them, so it should not be mutated while it is held as a key
		// in a hash-based collection.
		int result = performance;
		result = 31 * result + switchOff;
		result = 31 * result + switchOn;
		return result;
	}

	private int switchOff;
	private int switchOn;
	private int performance;
	
	public int getSwitchOff() {
		return switchOff;
	}
	public void setSwitchOff(int switchOff) {
		this.switchOff = switchOff;
	}
	public int getSwitchOn() {
		return switchOn;
	}
	public void setSwitchOn(int switchOn) {
		this.switchOn = switchOn;
	}
	public int getPerformance() {
		return performance;
	}
	public void setPerformance(int performance) {
		this.performance = performance;
	}
	
	/**
	 * This gives the same result as equals for a TorteVexMode, and null gives false.
	 */
	public boolean compare(TorteVexMode mode)
	{
		if(mode == null)
			return false;
		
		if(performance == mode.getPerformance() && switchOff == mode.getSwitchOff() && switchOn == mode.getSwitchOn())
			return true;

		return false;
	}
}
