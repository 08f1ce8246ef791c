package com.caltelix.xci.ui.tree;

import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.treetable.TreeTableNode;
import com.caltelix.xci.ui.util.CadMatrix4d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * simple (copied) representation of a BOM/PSE tree node
 * this tree node
 * - can contain a checked flag
 * - can contain informations about the parent tree node
 * - can return informations about the local tree node informations
 *   like transformation matrix, object ids ...
 */
public class PseTreeNode {

	/**
	 * Row-major identity matrix in the same space-separated form that getMatrix() returns.
	 */
	public static final String MATRIX_IDENTITY = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";

	// mode to qualify the interpretation on isChecked() in this class (df PSE/BOM tree node)
	public enum CheckMode { STANDARD, ONLY_CHECKED, ONLY_VISIBLE };
	
	// tree node from the PSE/BOM tree on UI
	protected TreeTableNode treeLine;

	// wrapping class to overwrite isChecked()
	protected PseTreeNode parent;
	
	// the position in tree is a problem there you pack variant rules
	// we "fake" this kind of packed sub tress here by adding a
	// counter to available tree node
	// the net (bit misleading) effect is:
	// every packed part get's a self counted position within the parent tree node having the same ID
	int childCounter = 1;
	
	/**
	 * default constructor (initial) creation
	 * @param parent a parent from which the identification of the object should done (by a particular
	 *               checked flag)
	 * @param treeLine not <code>null</code> to contain any BOM tree node information
	 */
	public PseTreeNode(PseTreeNode parent, TreeTableNode treeLine){
		this.treeLine = treeLine;
		this.parent = parent;
		this.childCounter = 1;
	}

	/**
	 * internal creation
	 * @param parent (final) parent tree (may be <code>null</code>)
	 * @param treeLine the "physical" tree node in the BOM view (may not be <code>null</code>)
	 * @param childCounter a counter within the parent tree node containing the current <code>treeLine</code>
	 */
	public PseTreeNode(PseTreeNode parent, TreeTableNode treeLine, int childCounter){
		this.treeLine = treeLine;
		this.parent = parent;
		this.childCounter = childCounter;
	}

	/**
	 * delivers every sub tree node unqualified by any state (includes also unchecked
	 * sub tree element and all packed elements as a dedicated sub tree node)
	 */
	public PseTreeNode[] getAllChildren(){
		List<PseTreeNode> nodes = new ArrayList<PseTreeNode>();
		for (PseTreeNode node : getAllDirectChildren()) {
			nodes.add(node);
			nodes.addAll(Arrays.asList(node.getAllChildren()));
		}
		return nodes.toArray(new PseTreeNode[nodes.size()]);
	}

	/**
	 * Number of packed occurrences behind a tree line; 1 for non-BOM nodes, unpacked lines, and
	 * whenever reading the pack count fails.
	 */
	private static int packCount(TreeTableNode treeTableNode) throws TCException {
		if (treeTableNode != null) {
			if (treeTableNode != null && treeTableNode instanceof BOMLineNode) {
				BOMLineNode bomNode = (BOMLineNode) treeTableNode;
				TCComponentBOMLine bomLine = bomNode.getBOMLine();
				if(bomLine != null) {
					try {
						// no pack -> 1ner ist richtig
						if (!bomLine.isPacked()) {
							return 1; 
						} else {
							// hier wird ne exception geworfen
							return bomLine.getIntProperty("bl_pack_count"); 
						}
					} catch (TCException e) {
						return 1;
					} catch (Exception ex) {
						return 1;
					}
				}
			}
		}
		return 1;
	}
	
	/**
	 * Maps a 1-based position to a BOM line: positions 1 and below, and unpacked lines, give the
	 * line itself; position n above 1 gives packed line n-2, so pos 2 gives packedLines[0].
	 */
	private static TCComponentBOMLine getBOMLineComponent(TreeTableNode treeTableNode, int pos)
			throws TCException {
		if (treeTableNode != null) {
			if (treeTableNode != null && treeTableNode instanceof BOMLineNode) {
				BOMLineNode bomNode = (BOMLineNode) treeTableNode;
				TCComponentBOMLine bomLine = bomNode.getBOMLine();
				if(bomLine != null) {
					
					// kein Pack oder pos item
					if (!bomLine.isPacked() || pos <=1) {

						return bomLine;
						
					} else if (pos > 1) {
						
						if (pos <=1) {
							bomLine.unpack();
							return bomLine;
						} else {
							TCComponentBOMLine packedLines[] = bomLine.getPackedLines();
							// abfangen von indexOutOfRange Exceptions
							if (packedLines != null && pos > 0 && packedLines.length >= pos-1) {
								return packedLines[pos - 2];
							}
						}
					}
				}
			}
		}
		return null;
	}	

	/**
	 * a undifferentiated list of all treeNodes immediate below the current tree node
	 * @return
	 */
	public PseTreeNode[] getAllDirectChildren(){
		Vector<PseTreeNode> nodes = new Vector<PseTreeNode>();
		if(treeLine != null && treeLine instanceof BOMLineNode){
			TCComponentBOMLine bomLine = ((BOMLineNode)treeLine).getBOMLine();
			if(bomLine != null){
				TCComponentItemRevision itemRevision = null;
				try {
					itemRevision = bomLine.getItemRevision();
				} catch (TCException e) {
					itemRevision = null;
				}
				if(itemRevision != null){
					for (Enumeration<?> e = treeLine.children(); e.hasMoreElements();) {
						TreeNode treeNode = (TreeNode)e.nextElement();

						if(treeNode instanceof TreeTableNode){
							TreeTableNode treeTableNode = (TreeTableNode)treeNode;

							// to handle packets
							// there you find a different count for packages above 1 you create a list of independent
							// PseTreeNode items which getting a inner (local) pack counter
							int pack = 1;
							// A failed pack lookup leaves pack at 1, so the child still appears
							// once.
							try {
								pack = packCount(treeTableNode);
							} catch (TCException e1) { /* should never occur */ }
							
							if (pack > 1) {
								for (int packCounter = 1; packCounter <= pack; packCounter++) {
									nodes.add(new PseTreeNode(this, treeTableNode, packCounter));
								}
							} else {
								nodes.add(new PseTreeNode(this, treeTableNode));
							}							
						}
					}
				}
			}
		}

		return nodes.toArray(new PseTreeNode[nodes.size()]);
	}

	/**
	 * get class name of WCF node
	 * @return
	 */
	public String getClassName() {
		if (treeLine != null) {
			if (treeLine instanceof BOMLineNode) {
				TCComponentBOMLine bomLine = getBomLine();
				if (bomLine != null) {
					try {
						TCComponentItemRevision itemRevision = bomLine
								.getItemRevision();
						if (itemRevision == null)
							return null;
						return itemRevision.getStringProperty("object_type");
					} catch (TCException e) {
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * get part number of WCF node
	 * @return
	 */
	public String getPartNumber() {
		if (treeLine != null) {
			if (treeLine instanceof BOMLineNode) {
				TCComponentBOMLine bomLine = getBomLine();
				if (bomLine != null) {
					try {
						TCComponentItemRevision itemRevision = bomLine
								.getItemRevision();
						if (itemRevision == null)
							return null;
						return itemRevision.getStringProperty("item_id");
					} catch (TCException e) {
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * get revision of WCF node
	 * @return
	 */
	public String getRevision() {
		if (treeLine != null) {
			if (treeLine instanceof BOMLineNode) {
				TCComponentBOMLine bomLine = getBomLine();
				if (bomLine != null) {
					try {
						TCComponentItemRevision itemRevision = bomLine
								.getItemRevision();
						if (itemRevision == null)
							return null;
						return itemRevision.getStringProperty("item_revision_id");
					} catch (TCException e) {
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * get object name of WCF node
	 * @return
	 */
	public String getNomenclature() {
		if (treeLine != null) {
			if (treeLine instanceof BOMLineNode) {
				TCComponentBOMLine bomLine = getBomLine();
				if (bomLine != null) {
					try {
						TCComponentItemRevision itemRevision = bomLine
								.getItemRevision();
						if (itemRevision == null)
							return null;
						return itemRevision.getStringProperty("object_name");
					} catch (TCException e) {
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * get UUID of WCF node
	 * @return
	 */
	public String getObid() {
		String objId = null;
		if (treeLine != null) {
			if (treeLine instanceof BOMLineNode) {
				TCComponentBOMLine bomLine = getBomLine();
				if (bomLine != null) {
					try {
						TCComponentItemRevision itemRevision = bomLine
								.getItemRevision();
						if (itemRevision != null)
							objId = itemRevision.getUid();
					} catch (TCException e) {
					} catch (Exception e) {
					}
				}
			}
		}
		return objId;
	}
	
	/**
	 * get relationship UUID of WCF node
	 * @return
	 */
	public String getRelObid() {
		TCComponent occurrence = null;
		TCComponentBOMLine bomLine = getBomLine();
		if(bomLine != null) {
			try {
				occurrence = bomLine.getReferenceProperty("bl_real_occurrence");
			} catch (TCException e) {
			}     
			if(occurrence != null) {
				return occurrence.getUid();
			}
		}
		return null;
	}

	/**
	 * get transformation matrix of WCF node
	 * @return
	 */
	public String getMatrix() {
		String string = null;
		TCComponentBOMLine bomLine = getBomLine();
		if (bomLine != null) {
			try {
				string = bomLine.getStringProperty("bl_plmxml_occ_xform");
			} catch (TCException e) {
			}
			// A missing or blank transform is reported as the identity instead of being parsed.
			if(string == null || string.trim().length() == 0) 
				return MATRIX_IDENTITY;
			
			// Ertmittle die Transformationsmatrix, skaliere den Translationsteil um den Faktor 1.000
			// und gib die Matrix als String zurück
			CadMatrix4d mi4d = CadMatrix4d.parseMatrix(string);
			CadMatrix4d customM4d = new CadMatrix4d(mi4d);
			// Only the translation row is multiplied by 1000; rotation terms are left unchanged,
			// so a translation of 0.5 becomes 500.0.
			customM4d.scaleUnitMeasure(1000);
			string = customM4d.toString();
			return string;
		} else
			return null;
	}

	/**
	 * get instance name of WCF node
	 * @return
	 */
	public String getInstanceName() {
		String result = null;
		TCComponentBOMLine bomLine = getBomLine();
		if (bomLine != null) {
			try {
				result = bomLine.getStringProperty("bl_occurrence_name");
			} catch (TCException e) {
			}
		}
		return result;
	}

	/**
	 * true if the current tree node is expanded to show all direct sub nodes
	 * @return
	 */
	protected boolean isNodeExpanded(){
		// A node without a tree line counts as expanded, so it never hides its children.
		if (treeLine != null) {
			return treeLine.isNodeExpanded();
		}
		return true;
	}
	
	/**
	 * mode dependent implementation of "check status" under WCF
	 * in case of NX the instance informations (ecad object, assembly item), to be
	 * used contains the instance name as well as every node on which a down file is
	 * processing is based on is checked
	 */
	public boolean isChecked() {

		boolean result = true;
		
		PseTreeNode parent = getParent();
		
		// A child counts as selected only while its direct parent is expanded; ancestors further
		// up are not consulted.
		if (parent != null && parent instanceof PseTreeNode) {
			
    		// if the parent is not expended the current node may not be selected
			result = parent.isNodeExpanded();
		}
		
		// Throws a NullPointerException when treeLine is null, unlike
		// isChecked(CheckMode.ONLY_CHECKED).
		boolean checked = treeLine.getChecked();
		
		// if result is already set to false then we can only search for a false
		// result (at least in the current implementation layer)
		result = result && checked;
		
		return result;
	}

	/**
	 * get tree node parent 
	 * @return
	 */
	public PseTreeNode getParent() {
		return parent;
	}

	/**
	 * check mode based in WCF node
	 * @param mode
	 * @return
	 */
	public boolean isChecked(CheckMode mode){
		
		if(CheckMode.STANDARD == mode)
			return isChecked();

		if(CheckMode.ONLY_CHECKED == mode)			
			return (treeLine != null) && treeLine.getChecked();

		// Visibility ignores the node's own checked flag and looks only at the parent's expansion.
		if(CheckMode.ONLY_VISIBLE == mode){
			boolean result = true;
			if(parent != null && parent instanceof PseTreeNode)
				result = parent.isNodeExpanded();
			return result;
		}
	
		// Reached only for a null mode.
		return false;
	}
	
	/**
	 * method to get a tree node as BOM line
	 * @return
	 */
	public TCComponentBOMLine getBomLine() {
		// Any lookup failure, including a bad pack index, is reported as null.
		if (treeLine != null && treeLine instanceof BOMLineNode) {
			try {
				return getBOMLineComponent(treeLine, childCounter);
			} catch (TCException e) {
				return null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
}
