/*
 * Stand-in for net.sourceforge.zbar.SymbolSet of the ZBar Android library, used because the
 * served ZBar package holds only native code. The symbols found by the last scan.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = new ArrayList<Symbol>(symbols);
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
