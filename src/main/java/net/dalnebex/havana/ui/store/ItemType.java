/*
 * View type codes shared by the adapter, its view holder and the spacing decoration.
 */
package net.dalnebex.havana.ui.store;

public enum ItemType{
	HEADER(0),
	FOOTER(1),
	LEFT(2),
	RIGHT(3);
	
	private final int value;
	private ItemType(int value){
		this.value = value;
	}
	public int getValue(){
		return value;
	}
}
