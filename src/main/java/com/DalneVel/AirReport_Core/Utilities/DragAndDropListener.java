/*
 * Callback through which the list reports a row dragged from one position to another.
 */
package com.DalneVel.AirReport_Core.Utilities;

public interface DragAndDropListener
{
	public void onItemMoved(int startPosition, int finishPosition);
}
