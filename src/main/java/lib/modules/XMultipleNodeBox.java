/*
 * Lays out key and value nodes as a two-column grid, key in column 0 and value in column 1 on row
 * i, for the first nodeNumber pairs. Both lists must hold at least nodeNumber nodes.
 */
package lib.modules;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public class XMultipleNodeBox extends GridPane {
    private ObservableList<Node> keyNodes;
    private ObservableList<Node> valueNodes;
    
    private int nodeNumber;
    
    public XMultipleNodeBox(ObservableList<Node> keyNodes, ObservableList<Node> valueNodes, int nodeNumber) {
        this.setHgap(20);
        
        this.keyNodes = keyNodes;
        this.valueNodes = valueNodes;
        this.nodeNumber = nodeNumber;
        
        addNodeBox();
    }
    
    /**
     * The constructor already calls this, so those nodes are already children of this grid.
     */
    public void addNodeBox() {        
        for(int i = 0; i < nodeNumber; i++) {
            add(keyNodes.get(i), 0, i);
            add(valueNodes.get(i), 1, i);
        }
    }
}
