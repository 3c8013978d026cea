/*
 * Serializable pair of a cell index and a state value, fixed once constructed.
 */
package com.ellaria.logic;

import java.io.Serializable;

public class UndoRecord implements Serializable {
	private static final long serialVersionUID = -293162641780486298L;
	int cell;
	int state;

	public UndoRecord(int iCell, int iState) {
		cell = iCell;
		state = iState;
	}

	public int getCell() {
		return cell;
	}

	public int getState() {
		return state;
	}
}
