/*
 * Stand-in for ZBar's SymbolSet (net.sourceforge.zbar), which no registry serves: the codes found by
 * the last scan.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> symbols = new ArrayList<Symbol>();

	void add(Symbol symbol) {
		symbols.add(symbol);
	}

	public int size() {
		return symbols.size();
	}

	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
