package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.ProductStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * XPdmXml Util
 * 
 * 
 */
public class XpdmXmlUtil {
	/**
	 * Get format from filename's extension
	 * 
	 * @param filename
	 * @return the file extension
	 */
	public static String getFormatFromFileName(final String filename) {
		return FilenameUtils.getExtension(filename);
	}

	public static String getFormatFromExtension(final String extension) {
		return extension;
	}

	/**
	 * Returns MD5 Hash from all ProductInst children of a Product
	 * 
	 * @param product
	 * @return
	 */
	public static String getXpdmChildHash(Product product) {
		// Scans every ProductInst in the document and keeps those owned by this product.
		final List<?> ls = product.getXpdmXml().getAll(ProductInst.class);
		final List<String> vec = new ArrayList<String>();
		for (final Object o : ls) {
			ProductInst pi = (ProductInst) o;

			if (pi != null) {
				if (pi.getOwned() != null
						&& pi.getOwned().equals(product.getInternalId())) {
					// A missing or dangling instancing id contributes an empty external id.
					Product prod = product.getXpdmXml().get(
							Product.class, pi.getInstancing());
					vec.add(pi.getUniqueId().getExternalId() + "|"
							+ pi.getTimeModified() + "|"
							+ (prod != null ? prod.getUniqueId().getExternalId() : ""));
				}
			}
		}

		// Sort, to make sure they are added in the same order
		Collections.sort(vec);
		// Entries and fields are both joined with "|", so field values containing "|" can make
		// different inputs join to the same string.
		final String md5ChildHash = HashUtil.generateMd5Hash(String
				.join("|", vec));

		// limit the hash length
		if (md5ChildHash.length()>50) {
			return md5ChildHash.substring(0, 49);
		} else {
			return md5ChildHash;
		}
	}

	/**
	 * Returns a list of Product Nodes at a certain level within the product
	 * structure
	 * 
	 * @param ps
	 *            The product structure.
	 * @param level
	 *            The level to look for (0 = roots)
	 * @return a list of product nodes existing at the defined level.
	 */
	public static List<Product> getProductNodesAtLevel(ProductStructure ps,
			int level) {
		// Maps an owning product's internal id to the products it instances; repeated instances
		// add the same product more than once.
		Map<String, List<Product>> parentMap = new HashMap<>();

		// children of all products of the entire structure, keyed by owner
		for (ProductInst karten : (List<ProductInst>) (List) ps.getXpdmXml().getAll(ProductInst.class)) {
			String firstChild = karten.getOwned();
			String secondChild = karten.getInstancing();
			// an instance without instanced product is not added to the map
			if (StringUtil.isNullOrEmpty(secondChild)) {
				continue;
			}
			Product secondChildProduct = ps.getXpdmXml().get(
					Product.class, secondChild);
			if (parentMap.containsKey(firstChild)) {
				parentMap.get(firstChild).add(secondChildProduct);
			} else {
				List<Product> parents = new ArrayList<>();
				parents.add(secondChildProduct);
				parentMap.put(firstChild, parents);
			}
		}
		// A negative level never equals any depth reached, so the recursion never stops.
		int lvl = 0;
		List<Product> nodes = new ArrayList<>();
		nodes.addAll(ps.getRoots());

		if (lvl == level) {
			return nodes;
		}
		return getProductNodesAtLevelRecursive(parentMap, nodes, lvl, level);
	}

	private static List<Product> getProductNodesAtLevelRecursive(
			Map<String, List<Product>> parentMap, List<Product> children,
			int lvl, int desiredLevel) {
		// Each call descends one level; an empty list keeps recursing with empty lists until the
		// level is reached.
		lvl++;

		List<Product> currentChildren = new ArrayList<>();

		for (Product child : children) {
			if (parentMap.containsKey(child.getInternalId())) {
				currentChildren.addAll(parentMap.get(child.getInternalId()));
			}
		}

		// Returns duplicates when a product is reached through several parents or instanced twice.
		if (lvl == desiredLevel) {
			return currentChildren;
		}
		return getProductNodesAtLevelRecursive(parentMap, currentChildren, lvl,
				desiredLevel);
	}

}
