/*
 * Static helpers that read state from the running Teamcenter rich client and server: the revision
 * rules and their names, stored option sets or variant rules related to an item revision, the
 * single object selected in the client, and the revision rule, variant and root line of the open
 * structure manager. The three selection getters share one path: they reach the selection mediator
 * service through reflection, ask it for the target contexts and accept only a single selected
 * context. The structure manager getters all go through getBOMTreeTable. Most methods log failures
 * and return null or an empty or partial map instead of throwing.
 */
package com.caltelix.xci.ui.util;

import com.teamcenter.rac.aif.AIFDesktop;
import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.common.Activator;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentBOMWindow;
import com.teamcenter.rac.kernel.TCComponentFolder;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCComponentType;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCProperty;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.pse.AbstractPSEApplication;
import com.teamcenter.rac.pse.AbstractPSEApplicationPanel;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.pse.common.BOMPanel;
import com.teamcenter.rac.pse.common.BOMTreeTable;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class XCIUtil {
	/**
	 * Type names that getStoredOptionSets keeps when it scans related objects.
	 */
	public final static String TYPE_STORED_OPTION_SET = "StoredOptionSet";
	public final static String TYPE_VARIANT_RULE      = "VariantRule";
	
	final static private Logger logger = Logger.getLogger(XCIUtil.class);
	
	/**
	 * get all the revision rules from the teamcenter server
	 * 
	 * @param session the user's session
	 * @return a map of revision rule names pointing to their uids
	 */	
	public static Map<String, String> getRevisionRules(TCSession session) {
		Map<String, String> revRules = new HashMap<String, String>();
		
		try {
			TCComponentType revRuleType = (TCComponentType) session.getTypeComponent("RevisionRule");
			TCComponent[] revRuleComponents = revRuleType.extent(true);
			String[] tcPropertyNames = { "object_name" };
			List<TCComponent> revRuleList = Arrays.asList(revRuleComponents);
			
			// Rows of this array line up with revRuleList, so the loop below walks
			// revRuleComponents with a running index to pair each component with its own
			// object_name.
			TCProperty[][] revRuleProperties = TCComponentType.getTCPropertiesSet(revRuleList, tcPropertyNames);
			TCProperty tcProperty;
			int index = 0;
			
			if (revRuleComponents != null) {
				for (TCComponent revRuleComponent : revRuleComponents) {
					tcProperty = revRuleProperties[index][0];
					if (tcProperty != null) {
						// Keyed by display name, so when two rules share a name only the later uid
						// stays in the map.
						revRules.put(tcProperty.getUIFValue(), revRuleComponent.getUid());
					}
					index++;
				}
			}
		}
		catch (Exception tce) {
			logger.warn(tce.getMessage());
		}
		
		return revRules;
	}
	
	/**
	 * get the default revision rule for the specified session
	 * 
	 * @param session the session to query
	 * @return the name of the default revision rule
	 */
	public static String getDefaultRevisionRule(TCSession session) {
		if (session != null) {
			TCPreferenceService service = session.getPreferenceService();
			
			if (service != null) {
				// Reads the TC_config_rule_name preference; the fixed fallback below is used only
				// when the session or its preference service is null.
				return service.getString(0, "TC_config_rule_name");
			}
		}
		
		logger.warn("could not retrieve default revision rule, returning default");
		
		return "Latest Working";
	}

	public static Map<String,InterfaceAIFComponent> getStoredOptionSets(Object selection)
	{		
		Map<String, InterfaceAIFComponent> storedOptionSets = new HashMap<String, InterfaceAIFComponent>();
				
		// Any other selection, including null, yields an empty map.
		if (selection instanceof TCComponentItemRevision)
		{
			try {
				AIFComponentContext[] aifContexts = ((TCComponentItemRevision) selection).getRelated();
				
				if (aifContexts != null)
				{
					for (AIFComponentContext aifContext : aifContexts) {
						InterfaceAIFComponent aifComp = aifContext.getComponent();
	
						if (aifComp != null) 
						{
							String type = aifComp.getType();
	
							// Both stored option sets and variant rules are collected and keyed by
							// object_name; a later object with the same name replaces an earlier
							// one.
							if ((type != null) && ((type.equals(TYPE_STORED_OPTION_SET) || (type.equals(TYPE_VARIANT_RULE)))))
							{
								storedOptionSets.put(aifComp.getProperty("object_name"), aifComp);
							}
						}
					}					
				}
			}
			catch (Exception e) {
				// An exception ends the scan, leaving in the map the objects found before it.
				logger.warn(e.getMessage());
			}
		}
		
		return storedOptionSets;
	}
	
	/**
	 * Finds the one object selected in the client and returns it only if it is an item revision or
	 * a folder; no selection, several selected objects or any other type give null.
	 */
	public static TCComponent getSelectedObjectFromMyTeamcenter ()
	{
		TCComponent tcComponent = null;
		
		Activator tcActivator = Activator.getDefault();
		if (tcActivator != null)
		{
			try
			{
				Class<?> aClass = tcActivator.getClass();
				if(aClass == null)
					return tcComponent;
				// The mediator service is reached by reflection; if the method or the interface
				// cannot be found, the exception is caught below and null is returned.
				Method method = aClass.getMethod("getSelectionMediatorService");
				if(method == null)
					return tcComponent;
				Object service = method.invoke(tcActivator);
				if(service == null)
					return tcComponent;
				// The interface is loaded through the service's own class loader, so the class and
				// its getTargetContexts method resolve where the service object lives.
				aClass = Class.forName("com.teamcenter.rac.services.ISelectionMediatorService", 
									   true, service.getClass().getClassLoader());
				if(aClass == null)
					return tcComponent;
				method = aClass.getMethod("getTargetContexts");
				if (method == null)
					return tcComponent;
				Object param = method.invoke(service);
				if (param instanceof AIFComponentContext[])
				{
					AIFComponentContext [] selection;
					selection = (AIFComponentContext[]) param;
					// Exactly one selected context is required; with two or more the method
					// returns null rather than picking one.
					if (selection != null && selection.length == 1)
					{
						InterfaceAIFComponent comp = selection[0].getComponent();
						if (comp instanceof TCComponentItemRevision)
						{
							tcComponent = (TCComponentItemRevision)comp;
						}
						else if (comp instanceof TCComponentFolder)
						{
							tcComponent = (TCComponentFolder)comp;
						}
					}
				}
			} 
			catch (Exception e)
			{
				logger.warn(e.getMessage(), e);
			}
		}
		return tcComponent;
	}
	
	/**
	 * Same lookup as getSelectedObjectFromMyTeamcenter, but any single selected component is cast
	 * to TCComponent; a component of another kind makes the cast fail, which is logged and gives
	 * null.
	 */
	public static TCComponent getSelectedComponentFromMyTeamcenter ()
	{
		TCComponent tcComponent = null;
		
		Activator tcActivator = Activator.getDefault();
		if (tcActivator != null)
		{
			try
			{
				Class<?> aClass = tcActivator.getClass();
				if(aClass == null)
					return tcComponent;
				Method method = aClass.getMethod("getSelectionMediatorService");
				if(method == null)
					return tcComponent;
				Object service = method.invoke(tcActivator);
				if(service == null)
					return tcComponent;
				aClass = Class.forName("com.teamcenter.rac.services.ISelectionMediatorService", 
									   true, service.getClass().getClassLoader());
				if(aClass == null)
					return tcComponent;
				method = aClass.getMethod("getTargetContexts");
				if (method == null)
					return tcComponent;
				Object param = method.invoke(service);
				if (param instanceof AIFComponentContext[])
				{
					AIFComponentContext [] selection;
					selection = (AIFComponentContext[]) param;
					if (selection != null && selection.length == 1)
					{
						tcComponent = (TCComponent)selection[0].getComponent();
					}
				}
			} 
			catch (Exception e)
			{
				logger.warn(e.getMessage(), e);
			}
		}
		return tcComponent;
	}
	
	/**
	 * Same lookup again, keeping the single selection only when it is a BOM line and returning
	 * null for any other selection.
	 */
	public static TCComponentBOMLine getSelectedBOMLineFromStructureManager()
	{
		TCComponentBOMLine tcBOMLine = null;
		Activator tcActivator = Activator.getDefault();
		if (tcActivator != null)
		{
			try
			{
				Class<?> aClass = tcActivator.getClass();
				if(aClass == null)
					return tcBOMLine;
				Method method = aClass.getMethod("getSelectionMediatorService");
				if(method == null)
					return tcBOMLine;
				Object service = method.invoke(tcActivator);
				if(service == null)
					return tcBOMLine;
				aClass = Class.forName("com.teamcenter.rac.services.ISelectionMediatorService", 
									   true, service.getClass().getClassLoader());
				if(aClass == null)
					return tcBOMLine;
				method = aClass.getMethod("getTargetContexts");
				if (method == null)
					return tcBOMLine;
				Object param = method.invoke(service);
				if (param instanceof AIFComponentContext[])
				{
					AIFComponentContext [] selection;
					selection = (AIFComponentContext[]) param;
					if (selection != null && selection.length == 1)
					{
						InterfaceAIFComponent comp = selection[0].getComponent();
						if (comp instanceof TCComponentBOMLine)
						{
							tcBOMLine = ((TCComponentBOMLine)comp);
						}						
					}
				}
			} 
			catch (Exception e)
			{
				logger.warn(e.getMessage(), e);
			}
		}
		return tcBOMLine;
	}
	
	
	/**
	 * Get the root item from the structure manager.
	 * @return The root item in the structure manager.
	 */
	public static BOMLineNode getRootItemFromStructureManager()
	{
		BOMLineNode rootItem = null;
		// Null when no structure application with a BOM panel is open.
		BOMTreeTable psTree = getBOMTreeTable();
		if (psTree != null)
		{
			rootItem = psTree.getRootBOMLineNode();
		}
		return rootItem;
	}
	
	/**
	 * Get the current active revision rule from the structure manager.
	 * @return The current active revision rule in the structure manager.
	 */
	public static String getCurrentRevisionRuleFromStructureManager()
	{
		String revRule = null;
		BOMTreeTable psTree = getBOMTreeTable();
		if (psTree != null)
		{
			try
			{
				// Any exception in this chain, including a missing window or rule, is logged and
				// leaves the result null.
				revRule = psTree.getBOMWindow().getRevisionRule().toDisplayString();
			}
			catch (Exception e) {
				logger.warn("getCurrentRevisionRuleFromStructureManager: " + e.getMessage());
			}
			
		}
		return revRule;
	}
	
	/**
	 * Get the current active variant from the structure manager.
	 * @return The current active variant in the structure manager.
	 */
	public static String getCurrentVariantFromStructureManager()
	{
		String variant = null;
		BOMTreeTable psTree = getBOMTreeTable();
		if (psTree != null)
		{			
			try
			{
				TCComponentBOMWindow bomWindow = psTree.getBOMWindow();				
				
				// Here the window is null-checked explicitly, and only TCException is caught, so
				// other runtime failures reach the caller.
				if (bomWindow != null)
				{
					variant = bomWindow.getCurrentSOSName();
				}
				else
				{
					logger.info ("cannot get bomWindow from tree table");
				}
			} 
			catch (TCException e)
			{
				logger.warn("getCurrentVariantFromStructureManager: " + e.getMessage());
			}
			
		}
		return variant;
	}
	
	/**
	 * Get the BOMTreeTable from the first opened BOMPanel
	 * @return The BOMTreeTable to be used to get the structure manager.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static BOMTreeTable getBOMTreeTable()
	{
		AIFDesktop aifd = AIFDesktop.getActiveDesktop();
		
		// Without an active desktop there are no applications to search.
		if(aifd == null)
			return null;

		List<AbstractAIFApplication> aifApplications;
		// The double cast through the raw List re-types the list returned by getApplications so it
		// can be iterated as applications.
		aifApplications = (List<AbstractAIFApplication>) (List) aifd.getApplications();
		for (AbstractAIFApplication app:aifApplications)
		{
			// Only structure applications are searched; one without BOM panels is skipped and the
			// search moves on to the next application.
			if (app instanceof AbstractPSEApplication)
			{
				AbstractPSEApplicationPanel appPanel = (AbstractPSEApplicationPanel) 
											  ((AbstractPSEApplication)app).getApplicationPanel();
				BOMPanel[] panels = appPanel.getAllBOMPanels();
				// When several BOM panels are open, only the first one's tree table is used.
				if (panels != null && panels.length >= 1)
					return panels[0].getTreeTable();
			}
		}
		
		return null;
	}
}
