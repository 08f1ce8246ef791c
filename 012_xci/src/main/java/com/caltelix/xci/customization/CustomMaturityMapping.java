package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.ProjectInfo;
import com.caltelix.xci.settings.general.XCISettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default implementation for CustomMaturityMapping.<br/>
 * This implementation reads the configuration for lifecycle and maturity from the general conversion settings at runtime.
 */
public class CustomMaturityMapping implements ICustomization
{
   /**
    * Shared by all instances. Messages from caught exceptions are only logged here, and the caller
    * then gets the fallback value.
    */
   private static final Logger LOG = LogManager.getLogger(CustomMaturityMapping.class);

   /**
    * Taken once when the instance is built. The conversion settings are read from it again on
    * every call, so any change inside that object is visible to later lookups.
    */
   private final XCISettings xciSettings = Settings.general();

   private static final String DEFAULT_MATURITY = "RELEASED";
   private static final String DEFAULT_LIFECYCLE = "VPLM_SMB_Definition";  // for non document based 3D objects

   private static final String DEFAULT_DOC_MATURITY = "RELEASED";
   private static final String DEFAULT_DOC_LIFECYCLE = "Document Release";  // for SPD DOCUMENT based 3D objects

   private static final String DEFAULT_GENDOC_MATURITY = "WIP";
   private static final String DEFAULT_GENDOC_LIFECYCLE = "Controlled Production Release Rev2";  // for SPD GENERICDOCUMENT based 3D objects

   /**
    * get lifecycle for current object.
    * At first it is checked if there is a lifecycle configured for current object in <V6LifecycleForPdmTypeMappingList>
    * of the conversion settings. If not, the default lifecycle of project settings will be returned.
    */
   public String getLifecycle(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // Fallback order: type mapping, then the project whose name equals pdmProject, then the
      // default project, then DEFAULT_LIFECYCLE. Any exception skips the remaining steps and lands
      // on DEFAULT_LIFECYCLE.
      String lifecycle = null;

      try
      {
         // try to get lifecycle defined by <V6LifecycleForPdmTypeMappingList>
         lifecycle = getV6LifecycleForPdmObject(session, object, pdmProject, pdmStatus);
         if (!StringUtil.isNullOrEmpty(lifecycle))
         {
            LOG.debug("getV6LifecycleForPdmObject returned lifecycle [" + lifecycle + "]");
            return lifecycle;
         }

         Conversion.Projects sc = this.xciSettings.getConversion().getProjects();

         // use project specific settings
         ProjectInfo project = sc.getDefaultProject();

         // The name match is exact and case sensitive, and the first matching project wins. A
         // null, empty or unknown name keeps the default project.
         if (pdmProject != null && pdmProject.length() > 0)
         {
            // if conversion project settings defined -> get project specific settings

            for (ProjectInfo pr : sc.getProject())
            {
               if (pdmProject.equals(pr.getName()))
               {
                  project = pr;
                  break;
               }
            }
         }

         lifecycle = project.getLifeCycle();
      }
      catch (Exception e)
      {
         LOG.error(e.getMessage());
      }

      if (lifecycle == null || lifecycle.length() <= 0)
         lifecycle = DEFAULT_LIFECYCLE;

      return lifecycle;
   }

   /**
    * get maturity for current object.
    * At first it is checked if there is a maturity configured for current object in
    * <PdmStatusToV6MaturityMappingList> of the conversion settings.
    * If not, the maturity regarding the last release status of project settings will be returned.
    */
   public String getMaturity(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // Fallback order: status mapping, then the project maturity, then DEFAULT_MATURITY.
      String state = null;

      try
      {
         // try to get maturity defined by <PdmStatusToV6MaturityMappingList>
         state = getV6MaturityForPdmObject(session, object, pdmProject, pdmStatus);
         if (!StringUtil.isNullOrEmpty(state))
         {
            LOG.debug("getV6MaturityForPdmObject returned maturity [" + state + "]");
            return state;
         }

         Conversion.Projects sc = this.xciSettings.getConversion().getProjects();

         // use project specific settings
         ProjectInfo project = sc.getDefaultProject();

         if (pdmProject != null && pdmProject.length() > 0)
         {
            // if conversion project settings defined -> get project specific settings

            for (ProjectInfo pr : sc.getProject())
            {
               if (pdmProject.equals(pr.getName()))
               {
                  project = pr;
                  break;
               }
            }
         }

         // An empty status array is treated like no status, so the "no status" maturity is used
         // for it.
         if (pdmStatus != null && pdmStatus.length > 0)
         {
            state = project.getMaturity().trim();
            LOG.debug("use " + state + " for " + pdmStatus[0]);
         }
         else
         {
            state = project.getMaturityNoStatus().trim();
            // An empty "no status" value falls back to the normal project maturity.
            if (state == null || state.length() <= 0)
            {
               state = project.getMaturity().trim();
            }
            LOG.debug("use " + state + " for no release status assigned");
         }
      }
      catch (Exception e)
      {
         LOG.error(e.getMessage());
      }

      // if no maturity state settings found -> take default released
      if (state == null || state.length() <= 0)
         state = DEFAULT_MATURITY;

      return state;
   }

   /**
    * get lifecycle for current SPD object.
    * Only the default lifecycle of project settings will be returned for document based objects of SPD.
    */
   public String getDocumentLifecycle(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // Unlike the other lookups, there is no type mapping here. Only the project's document
      // lifecycle or DEFAULT_DOC_LIFECYCLE is used.
      String lifecycle = null;

      try
      {
         Conversion.Projects sc = this.xciSettings.getConversion().getProjects();

         // use project specific settings
         ProjectInfo project = sc.getDefaultProject();

         if (pdmProject != null && pdmProject.length() > 0)
         {
            // if conversion project settings defined -> get project specific settings

            for (ProjectInfo pr : sc.getProject())
            {
               if (pdmProject.equals(pr.getName()))
               {
                  project = pr;
                  break;
               }
            }
         }

         lifecycle = project.getDocumentLifeCycle().trim();
      }
      catch (Exception e)
      {
         LOG.error(e.getMessage());
      }

      if (StringUtil.isNullOrEmpty(lifecycle))
         lifecycle = DEFAULT_DOC_LIFECYCLE;

      return lifecycle;
   }

   /**
    * get maturity for current SPD object.
    * At first it is checked if there is a maturity configured for current object in
    * <PdmStatusToV6MaturityMappingList> of the conversion settings.
    * If not, the document maturity regarding the last release status of project settings will be returned.
    */
   public String getDocumentMaturity(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // Uses the same status mapping as normal objects, but the document values of the project as
      // fallback.
      String state = null;

      try
      {
         // first try to get maturity defined by <PdmStatusToV6MaturityMappingList>
         state = getV6MaturityForPdmObject(session, object, pdmProject, pdmStatus);
         if (!StringUtil.isNullOrEmpty(state))
         {
            LOG.debug("getV6MaturityForPdmObject returned maturity [" + state + "]");
            return state;
         }

         Conversion.Projects sc = this.xciSettings.getConversion().getProjects();

         // use project specific settings
         ProjectInfo project = sc.getDefaultProject();

         if (pdmProject != null && pdmProject.length() > 0)
         {
            // if conversion project settings defined -> get project specific settings

            for (ProjectInfo pr : sc.getProject())
            {
               if (pdmProject.equals(pr.getName()))
               {
                  project = pr;
                  break;
               }
            }
         }

         if (pdmStatus != null && pdmStatus.length > 0)
         {
            state = project.getDocumentMaturity().trim();
            LOG.debug("use " + state + " for " + pdmStatus[0]);
         }
         else
         {
            state = project.getDocumentMaturityNoStatus().trim();
            if (state == null || state.length() <= 0)
            {
               state = project.getDocumentMaturity().trim();
            }
            LOG.debug("use " + state + " for no release status assigned");
         }
      }
      catch (Exception e)
      {
         LOG.error(e.getMessage());
      }

      // if no maturity state settings found -> take default released
      if (state == null || state.length() <= 0)
         state = DEFAULT_MATURITY;

      return state;
   }

   /**
    * get lifecycle for current genericdocument SPD object.
    * At first it is checked if there is a lifecycle configured for current object in <V6LifecycleForPdmTypeMappingList>
    * of the conversion settings. If not, the default lifecycle of project settings will be returned.
    */
   public String getGenericDocumentLifecycle(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // Shares the type mapping with normal objects. Only the project fallback and the default
      // differ.
      String lifecycle = null;

      try
      {
         // try to get lifecycle defined by <V6LifecycleForPdmTypeMappingList>
         lifecycle = getV6LifecycleForPdmObject(session, object, pdmProject, pdmStatus);
         if (!StringUtil.isNullOrEmpty(lifecycle))
         {
            LOG.debug("getV6LifecycleForPdmObject returned lifecycle [" + lifecycle + "]");
            return lifecycle;
         }

         Conversion.Projects sc = this.xciSettings.getConversion().getProjects();
         ProjectInfo project = sc.getDefaultProject();

         if (pdmProject != null && pdmProject.length() > 0)
         {
            // if conversion project settings defined -> get project specific settings

            for (ProjectInfo pr : sc.getProject())
            {
               if (pdmProject.equals(pr.getName()))
               {
                  project = pr;
                  break;
               }
            }
         }

         lifecycle = project.getGenericDocumentLifeCycle().trim();
      }
      catch (Exception e)
      {
         LOG.error(e.getMessage());
      }

      if (StringUtil.isNullOrEmpty(lifecycle))
         lifecycle = DEFAULT_GENDOC_LIFECYCLE;

      return lifecycle;
   }

   /**
    * get maturity for current genericdocument SPD object.
    * At first it is checked if there is a maturity configured for current object in
    * <PdmStatusToV6MaturityMappingList> of the conversion settings.
    * If not, the generic document maturity regarding the last release status of project settings will be returned.
    */
   public String getGenericDocumentMaturity(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // The final fallback here is DEFAULT_GENDOC_MATURITY, not the released default used by the
      // other maturity lookups.
      String state = null;

      try
      {
         // first try to get maturity defined by <PdmStatusToV6MaturityMappingList>
         state = getV6MaturityForPdmObject(session, object, pdmProject, pdmStatus);
         if (!StringUtil.isNullOrEmpty(state))
         {
            LOG.debug("getV6MaturityForPdmObject returned maturity [" + state + "]");
            return state;
         }

         Conversion.Projects sc = this.xciSettings.getConversion().getProjects();
         ProjectInfo project = sc.getDefaultProject();

         if (pdmProject != null && pdmProject.length() > 0)
         {
            // if conversion project settings defined -> get project specific settings

            for (ProjectInfo pr : sc.getProject())
            {
               if (pdmProject.equals(pr.getName()))
               {
                  project = pr;
                  break;
               }
            }
         }

         if (pdmStatus != null && pdmStatus.length > 0)
         {
            state = project.getGenericDocumentMaturity().trim();
            LOG.debug("use " + state + " for " + pdmStatus[0]);
         }
         else
         {
            state = project.getGenericDocumentMaturityNoStatus().trim();
            if (state == null || state.length() <= 0)
            {
               state = project.getGenericDocumentMaturity().trim();
            }
            LOG.debug("use " + state + " for no release status assigned");
         }
      }
      catch (Exception e)
      {
         LOG.error(e.getMessage());
      }

      if (StringUtil.isNullOrEmpty(state))
         state = DEFAULT_GENDOC_MATURITY;

      return state;
   }

   /**
    * Defines whether the status of a particular object is immutable.
    * In this default implementation the status is immutable if a maturity is given.
    */
   public boolean isStatusImmutable(String pdmType, String pdmMaturity)
   {
      // a non-empty maturity other than "\0" counts as given
      return (pdmMaturity != null && pdmMaturity.length() > 0 && !"\0".equals(pdmMaturity));
   }

   /**
    * Only the first entry is checked, after trimming. Later entries never make the status
    * immutable. For example, {" ", "RELEASED"} gives false.
    */
   public boolean isStatusImmutable(String pdmType, String[] pdmMaturity)
   {
      // the first entry decides whether a maturity is given
      return (pdmMaturity != null && pdmMaturity.length > 0 && pdmMaturity[0].trim().length() > 0);
   }

   /**
    * get PDM status for a V6 maturity of current object.
    * At first it is checked if there is a status configured for current object in <V6MaturityToPdmStatusMappingList>
    * of the conversion settings.
    * If not, the same lookup is done for the additional object. If there is also no mapping, null is returned.
    */
   public String[] getPDMStatusForV6MaturityForAdditionalObject(String v6Maturity,
      IPdmSession session, IPdmModelObject object, IPdmModelObject additionalInfoObject)
   {
      // FIRST range: search status for current object
      String mappedMaturity[] = getPDMStatusForV6Maturity(v6Maturity, session, object);
      // A null or empty result for the main object falls through to the additional object. This
      // includes the case where the main object is null. If both give nothing, the second result
      // is returned, which is null.
      if (mappedMaturity == null || mappedMaturity.length == 0)
      {
         // SECOND range: search status for additional object
         mappedMaturity = getPDMStatusForV6Maturity(v6Maturity, session, additionalInfoObject);
      }

      return mappedMaturity;
   }

   /**
    * get list of PDM status for current object.
    * It is checked if there is a release status configured for current object in
    * <V6MaturityToPdmStatusMappingList> of the conversion settings.
    */
   public String[] getPDMStatusForV6Maturity(String v6Maturity, IPdmSession session, IPdmModelObject object)
   {
      // Null means "no mapping". Callers must not expect an empty array.
      if (StringUtil.isNullOrEmpty(v6Maturity) || session == null || object == null)
         return null;

      List<String> pdmStatus = new ArrayList<String>();
      List<String> pdmStatusForSubType = new ArrayList<String>();

      Conversion cs = this.xciSettings.getConversion();
      if (cs != null)
      {
         Conversion.V6MaturityToPdmStatusMappingList mappingList = cs.getV6MaturityToPdmStatusMappingList();
         if (mappingList != null && mappingList.isEnabled())
         {
            String pdmType = object.getType();

            // get mapping list for current type
            for (Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping mapping : mappingList.getV6MaturityToPdmStatusMapping())
            {
               String maturity = mapping.getV6Maturity();
               String mappingType = mapping.getPdmtyp();
               String subType = mapping.getPdmsubtyp();

               if (StringUtil.isNullOrEmpty(subType))
               {
                  if (mappingType != null && mappingType.equals(pdmType) && maturity != null
                     && maturity.equals(v6Maturity))
                  {
                     pdmStatus.add(mapping.getPdmstatus());
                  }
               }
               else
               {
                  try
                  {
                     if (PdmSystem.getInstance().isSubTypeOf(session, object, subType))
                     {
                        if (mappingType != null && mappingType.equals(pdmType) && maturity != null
                           && maturity.equals(v6Maturity))
                        {
                           pdmStatusForSubType.add(mapping.getPdmstatus());
                        }
                     }
                  }
                  catch (PdmException pe)
                  {
                     LOG.error("Failed to get sub type: " + pe.getMessage());
                  }
               }
            }
         }
      }

      // Subtype hits replace the plain type hits completely, in the same way as the other lookups.
      if (pdmStatus.size() > 0 || pdmStatusForSubType.size() > 0)
      {
         if (pdmStatusForSubType.size() > 0)
         {
            // use entries with defined subtype in higher priority
            pdmStatus.clear();
            pdmStatus.addAll(pdmStatusForSubType);
         }

         // Only for these two systems is the result cut down to one status. Other systems get
         // every matching status in configuration order.
         if ((PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS || PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.CIMDB) && pdmStatus.size() > 1)
         {
            // multiple pdm status entries found for same v6 maturity value
            LOG.error("misconfigured MaturityStatusMapping found for maturity [" + v6Maturity + "] type ["
               + object.getType() + "]");
            LOG.error("Using first entry: " + pdmStatus.get(0));
            return new String[]
                    { pdmStatus.get(0) };
         }
         else
         {
            return pdmStatus.toArray(new String[pdmStatus.size()]);
         }
      }

      return null;
   }

   /**
    * get lifecycle to current pdm object.
    * It is checked if there is a lifecycle configured for current object in <V6LifecycleForPdmTypeMappingList>
    * of the conversion settings.
    */
   protected String getV6LifecycleForPdmObject(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // The status array is not used for matching, but a null array still skips the lookup.
      // Callers without a status therefore go straight to the project settings.
      if (pdmStatus == null || session == null || object == null)
         return null;

      List<String> newLifecycles = new ArrayList<String>();
      List<String> newLifecyclesSubType = new ArrayList<String>();

      Conversion cs = this.xciSettings.getConversion();
      if (cs != null)
      {
         Conversion.V6LifecycleForPdmTypeMappingList mappingList = cs.getV6LifecycleForPdmTypeMappingList();
         if (mappingList != null && mappingList.isEnabled())
         {
            String pdmType = object.getType();

            // get mapping entries for current type
            for (Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType t : mappingList.getV6LifecycleForPdmType())
            {
               String mappingType = t.getPdmtyp();
               String subType = t.getPdmsubtyp();

               // Same matching and priority rules as the maturity lookup, but on the type and
               // subtype only.
               if (StringUtil.isNullOrEmpty(subType))
               {
                  if (mappingType != null && mappingType.equals(pdmType))
                  {
                     newLifecycles.add(t.getContent());
                  }
               }
               else
               {
                  try
                  {
                     if (PdmSystem.getInstance().isSubTypeOf(session, object, subType))
                     {
                        if (mappingType != null && mappingType.equals(pdmType))
                        {
                           newLifecyclesSubType.add(t.getContent());
                        }
                     }
                  }
                  catch (PdmException pe)
                  {
                     LOG.error("Failed to get sub type: " + pe.getMessage());
                  }
               }
            }
         }
      }

      if (newLifecycles.size() > 0 || newLifecyclesSubType.size() > 0)
      {
         if (newLifecyclesSubType.size() > 0)
         {
            // use entries with defined subtype in higher priority
            newLifecycles.clear();
            newLifecycles.addAll(newLifecyclesSubType);
         }

         if (newLifecycles.size() > 0)
         {
            // multiple lifecycle entries found for same type
            if (newLifecycles.size() > 1)
            {
               LOG.error("misconfigured V6LifecycleMappingList found for type [" + object.getType() + "]");
               LOG.error("Using first entry: " + newLifecycles.get(0));
            }

            return newLifecycles.get(0);
         }

         LOG.debug("no lifecycle found for type [" + object.getType() + "]");
      }

      return null;
   }

   /**
    * get maturity state to current object.
    * It is checked if there is a maturity state configured for current object in <PdmStatusToV6MaturityMappingList>
    * of the conversion settings.
    */
   protected String getV6MaturityForPdmObject(IPdmSession session, IPdmModelObject object, String pdmProject, String[] pdmStatus)
   {
      // A null status array, session or object means no mapping lookup at all. An empty status
      // array is let through but can never match, so it also ends in null.
      if (pdmStatus == null || session == null || object == null)
         return null;

      // A mapping entry applies if its PDM status equals any one of the object's statuses, not
      // just the first one.
      List<String> pdmStatusList = Arrays.asList(pdmStatus);
      List<String> newMaturityStatus = new ArrayList<String>();
      List<String> newMaturityStatusSubType = new ArrayList<String>();

      Conversion cs = this.xciSettings.getConversion();
      if (cs != null)
      {
         Conversion.PdmStatusToV6MaturityMappingList mappingList = cs.getPdmStatusToV6MaturityMappingList();
         if (mappingList != null && mappingList.isEnabled())
         {
            String pdmType = object.getType();

            // get mapping list for current type
            for (Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping mapping : mappingList.getPdmStatusToV6MaturityMapping())
            {
               String maturityStatus = mapping.getPdmstatus();
               String mappingType = mapping.getPdmtyp();
               String subType = mapping.getPdmsubtyp();

               // Entries without a subtype match on the exact PDM type. Entries with a subtype
               // also need the object to be of that subtype. A failed subtype check only drops
               // that one entry.
               if (StringUtil.isNullOrEmpty(subType))
               {
                  if (mappingType != null && mappingType.equals(pdmType) && maturityStatus != null
                     && pdmStatusList.contains(maturityStatus))
                  {
                     newMaturityStatus.add(mapping.getV6Maturity());
                  }
               }
               else
               {
                  try
                  {
                     if (PdmSystem.getInstance().isSubTypeOf(session, object, subType))
                     {
                        if (mappingType != null && mappingType.equals(pdmType) && maturityStatus != null
                           && pdmStatusList.contains(maturityStatus))
                        {
                           newMaturityStatusSubType.add(mapping.getV6Maturity());
                        }
                     }
                  }
                  catch (PdmException pe)
                  {
                     LOG.error("Failed to get sub type: " + pe.getMessage());
                  }
               }
            }
         }
      }

      if (newMaturityStatus.size() > 0 || newMaturityStatusSubType.size() > 0)
      {
         // Any subtype hit wins over all plain type hits. For example, with plain entries "FROZEN"
         // and "RELEASED" and one subtype entry "WIP", the result is "WIP".
         if (newMaturityStatusSubType.size() > 0)
         {
            // use entries with defined subtype in higher priority
            newMaturityStatus.clear();
            newMaturityStatus.addAll(newMaturityStatusSubType);
         }

         // Always true at this point, because one of the two lists was non-empty and the subtype
         // list replaces the plain list only when it has entries.
         if (newMaturityStatus.size() > 0)
         {
            // multiple status entries found for same type
            if (newMaturityStatus.size() > 1)
            {
               LOG.error("misconfigured StatusMaturityMapping found for [" + Arrays.deepToString(pdmStatus)
                     + "] type [" + object.getType() + "]");
               LOG.error("Using first entry: " + newMaturityStatus.get(0));
            }

            // With several hits, the first one in configuration order is used and the conflict is
            // logged as an error, not thrown.
            return newMaturityStatus.get(0);
         }

         LOG.debug("no maturity found for " + Arrays.deepToString(pdmStatus));
      }

      return null;
   }

   /**
    * final, so subclasses keep this type key and can only change the descriptor.
    */
   @Override
   public final String getCustomizationType()
   {
      return "CustomMaturityMappingHandler";
   }

   @Override
   public String getDescriptor()
   {
      // The result is "DEFAULT_CustomMaturityMappingHandler".
      return "DEFAULT_" + getCustomizationType();
   }
}
