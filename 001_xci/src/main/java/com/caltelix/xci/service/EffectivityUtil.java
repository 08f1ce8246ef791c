package com.caltelix.xci.service;

import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.configurationdata.BracketExpressionConfigurationStructureElement;
import com.caltelix.xci.configurationdata.ConfigurationStructureElement;
import com.caltelix.xci.configurationdata.EffectivityExpression;
import com.caltelix.xci.configurationdata.EffectivityExpression.EffectivityExpressionOperatorEnum;
import com.caltelix.xci.configurationdata.EffectivityExpressionData;
import com.caltelix.xci.configurationdata.EffectivityExpressionLogicOperator;
import com.caltelix.xci.configurationdata.EffectivityExpressionLogicOperator.EffectivityExpressionLogicOperatorEnum;
import com.caltelix.xci.configurationdata.EffectivityExpressionOpenBracket;
import com.caltelix.xci.configurationdata.ExpressionConfigurationStructureElement;
import com.caltelix.xci.configurationdata.LogicConfigurationStructureElement;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomConfigurationMapping;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition.EvolutionDateConditionInterval;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.AndVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.NotVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.OrVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantConditionElement;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EffectivityUtil {
  
  private final Logger LOG;
  
  public EffectivityUtil(Logger logger) {
    // A null logger falls back to this class's own logger, so LOG is never null.
    if(logger != null) {
      LOG=logger;
    } else {
      LOG = LogManager.getLogger(EffectivityUtil.class);
    }
  }
  

  /**
   * Add Effectivity information to the XmlObject xpdmXml
   * 
   * @param tdxWsConnector
   * @throws XciException
   */
  public void addEffectivityInfo(OperationContext operationContext, TDXWsConnector tdxWsConnector, XpdmXml xpdmXml) throws XciException {
    LOG.debug("addEffectivityInfo start");
    try {
      //1. which ObjIds to we have here?
      List<String> instanceIdList = new ArrayList<String>();
      List<Product> products = xpdmXml.getAll(Product.class);
      List<ProductInst> productInsts = xpdmXml.getAll(ProductInst.class);
      for(Product product : products) {
        /* Using the TdxWsId - DO NOT USE physicalId of the occurrence! */
        String physicalId = product.getCustomAttrs().getValue("TdxWsId");
        //check if product has childeffectivities
        if (tdxWsConnector.hasChildEffectivities(physicalId)) {
          //if yes find the occurrences of this product and add them to the list of objIds to be used for getEffectivity
          for(ProductInst productInst : productInsts) {
            // Only instances owned by a product that reports child effectivities are queried.
            // Instances are matched through the product's internal id, but the id sent to the
            // connector is the instance's TdxWsId.
            if(product.getInternalId().equals(productInst.getOwned())) {
              //Settings here: Using the TdxWsId - DO NOT USE physicalId of the occurrence!
              instanceIdList.add(productInst.getCustomAttrs().getValue("TdxWsId"));
            }
          }
        }
      }
      //2. with this list, query the getEffectivities().
      Map<String, String[]> effectivities =  tdxWsConnector.getEffectivities(instanceIdList.toArray(new String[instanceIdList.size()]));
      // A null or empty result leaves the XML unchanged.
      if(effectivities != null && !effectivities.isEmpty()) {
        Map<String, String> gpdDates = new HashMap<String, String>();
        Map<String, String> xmlVariants = new HashMap<String, String>();
        //Fill the Maps
        for(String instanceId : effectivities.keySet()) {
          //The String[] should contain one Date String and an XML string for the variants in position 0 and 1
          String[] dateAndVariantXml = effectivities.get(instanceId);
          // An entry is used only when it holds exactly two values: index 0 is the date XML and
          // index 1 is the variant XML. Any other length is skipped without a log message.
          if(dateAndVariantXml != null && dateAndVariantXml.length == 2) {
          //with the String handling, I have to find the right internalId here, this is already part of the method, I want to avoid more Ifs..
            String gpdDateValue = dateAndVariantXml[0];
            if(gpdDateValue != null && !StringUtil.isNullOrEmpty(gpdDateValue.trim())) {
              // Result keys are converted from TdxWsId to the internal id, because
              // handleEffectivities looks instances up by internal id. An id with no matching
              // instance is dropped.
              String internalId = getInternalIdForInstPhysicalId(xpdmXml, instanceId);
              if(!StringUtil.isNullOrEmpty(internalId)) {
                gpdDates.put(internalId, gpdDateValue);
              }
            }
            String variantXmlValue = dateAndVariantXml[1];
            if(variantXmlValue != null && !StringUtil.isNullOrEmpty(variantXmlValue.trim())) {
              String internalId = getInternalIdForInstPhysicalId(xpdmXml, instanceId);
              if(!StringUtil.isNullOrEmpty(internalId)) {
                xmlVariants.put(internalId, variantXmlValue);
              }
            }
          }
        }
        // Both maps are keyed by internal instance id. Either map may be empty.
        handleEffectivities(xpdmXml, xmlVariants, gpdDates);
      }
    } finally {
      LOG.debug("addEffectivityInfo end");
    }
    
  }

  /**
   * Returns the internal ID for a physical id of a product instance
   * 
   * @param xpdmXml
   * @param physicalIdToFind
   * @return
   */
  private String getInternalIdForInstPhysicalId(XpdmXml xpdmXml, String physicalIdToFind) {
    // This is a linear scan over all instances. It returns the first instance whose TdxWsId
    // matches, and null when the id is null or nothing matches.
    List<ProductInst> instanceList = xpdmXml.getAll(ProductInst.class);
    for(ProductInst currInst : instanceList) {
      String currPhysicalId = currInst.getCustomAttrs().getValue("TdxWsId");
      if(physicalIdToFind != null && physicalIdToFind.equals(currPhysicalId)) {
        return currInst.getInternalId();
      }
    }
    return null;
  }
  
  /**
   * Handle the evolution XML string
   * 
   * @param prodInf
   * @param xmlString
   */
  private void handleEvolution(ProductInst prodInf, String xmlString) {
    try {
      SimpleNamespaceContext nsContext = new SimpleNamespaceContext("x", "urn:com:dassault_systemes:config");
      Document doc = XmlUtil.readXmlDocument(xmlString);
      NodeList evolutionNodes = XmlUtil.getNodeList(doc, "//x:Context", nsContext);
      List<EvolutionDateCondition> evolutionConditionList = null;
      if(evolutionNodes != null) {
        evolutionConditionList = new ArrayList<EvolutionDateCondition>();
        LOG.debug("Found " + evolutionNodes.getLength() + " Context entries.");
        for (int i = 0; i < evolutionNodes.getLength(); i++) {
          Element contextElem = (Element) evolutionNodes.item(i);
          String type = contextElem.getAttribute("HolderType"); //Required!
          String name = contextElem.getAttribute("HolderName"); //Required!
          //Currently only Model uses dates and intervals
          if("Model".equals(type)) {
            EvolutionDateCondition currEvolution = new EvolutionDateCondition();
            currEvolution.modelName = name;
            List<EvolutionDateConditionInterval> intervalList = new ArrayList<EvolutionDateConditionInterval>();
            Node[] dateNodes = XmlUtil.getTypedChildren(contextElem, "Date");
            if(dateNodes != null) {
              LOG.debug("Found " + dateNodes.length + " Date entries.");
              for(int k = 0; k < dateNodes.length; k++) {
                Node[] intervalNodes = XmlUtil.getTypedChildren((Element)dateNodes[k], "Interval");
                if(intervalNodes != null) {
                  LOG.debug("Found "+intervalNodes.length + " Interval entries.");
                  for(int j = 0; j < intervalNodes.length; j++) {
                    Element currInterval = (Element) intervalNodes[j];
                    String fromValue = XmlUtil.getAttributeValueFromNode(currInterval, "From", "Value");
                    String toValue = XmlUtil.getAttributeValueFromNode(currInterval, "To", "Value");
                    EvolutionDateConditionInterval currInterv = currEvolution.new EvolutionDateConditionInterval();
                    //skip null interval values
                    if(StringUtil.isNullOrEmpty(fromValue) && StringUtil.isNullOrEmpty(toValue)) {
                      LOG.debug("Skipping empty interval values");
                    } else {
                      // Only the part before "T" is kept, so a value in the form date "T" time
                      // keeps just its date. A value without "T" leaves that bound unset, but the
                      // interval is still added as long as the other side is not empty.
                      if(!StringUtil.isNullOrEmpty(fromValue) && -1 != fromValue.indexOf("T")) {
                        currInterv.startDate = fromValue.substring(0,fromValue.indexOf("T"));
                      }
                      if(!StringUtil.isNullOrEmpty(toValue) && -1 != toValue.indexOf("T")) {
                        currInterv.endDate = toValue.substring(0,toValue.indexOf("T"));
                      }
                      intervalList.add(currInterv);
                    }
                  }
                }
              }
            }
            currEvolution.intervalElements = intervalList.toArray(new EvolutionDateConditionInterval[intervalList.size()]);
            evolutionConditionList.add(currEvolution);
          }
        } //End of Context loop
        prodInf.setEvolutionDateConditions(evolutionConditionList.toArray(new EvolutionDateCondition[evolutionConditionList.size()]));
      }
    } catch (Exception e) {
      LOG.error("Failed to handle evolution [" + xmlString + "] for "+ prodInf);
    } finally {
      LOG.debug("handled evolution for "+ prodInf);
    }
  }

  /** 
   * Handle variant XML string
   * @param prodInf
   * @param xmlString
   */
  private void handleVariant(ProductInst prodInf, String xmlString) {
    try {
      SimpleNamespaceContext nsContext = new SimpleNamespaceContext("x", "urn:com:dassault_systemes:config");
      Document doc = XmlUtil.readXmlDocument(xmlString);
      NodeList variantNodes = XmlUtil.getNodeList(doc, "//x:Context", nsContext);
      List<XpdmXmlVariant> variantList = null;
      if(variantNodes != null) {
        variantList = new ArrayList<XpdmXmlVariant>();
        LOG.debug("Found " + variantNodes.getLength() + " Context entries.");
        for (int i = 0; i < variantNodes.getLength(); i++) {
          Element contextNode = (Element) variantNodes.item(i);
          //Here could be Variants or DateIntervals.. ignore Date information here
          String type = contextNode.getAttribute("HolderType"); //Optional!
          String name = contextNode.getAttribute("HolderName"); //Required!
          // Only "Model" contexts become variants. Date contexts in the same document are handled
          // by handleEvolution.
          if("Model".equals(type)) {
            XpdmXmlVariant currVariant = new XpdmXmlVariant();
            currVariant.modelName = name;
            currVariant.variantConditionElements = readVariantInfo(contextNode, currVariant);
            //Add to List
            variantList.add(currVariant);
          }
        }
        prodInf.setEffectivityVariants(variantList.toArray(new XpdmXmlVariant[variantList.size()]));
      } 
    } catch (Exception e) {
      LOG.error("Failed to handle variant [" + xmlString + "] for "+ prodInf);
    } finally {
      LOG.debug("handled variant for "+ prodInf);
    }
    
  }

  /**
   * Fill the variant given in XpdmXmlVariant with the variant conditions. This method works recursively
   * The following cases should be handled: 
   * <Feature Type="ConfigFeature" Name="D22230_D22230_Sunroof">
     <Feature Type="ConfigFeature" Name="D22230_D22230_Sunroof:true"></Feature>
    </Feature>
    <OR>
      <AND>
        <Feature Type="ConfigFeature" Name="D22230_D22230_Battery">
          <Feature Type="ConfigFeature" Name="D22230_D22230_Battery:true">
          </Feature>
        </Feature>
      </AND>
      <AND>
        <Feature Type="ConfigFeature" Name="D22230_D22230_Battery">
          <Feature Type="ConfigFeature" Name="D22230_D22230_Battery:false">
          </Feature>
        </Feature>
        <Feature Type="ConfigFeature" Name="D22230_D22230_Dualfuel">
          <Feature Type="ConfigFeature" Name="D22230_D22230_Dualfuel:Dualfuel">
          </Feature>
        </Feature>
      </AND>
    </OR>
   * @param xpdmXmlVariant
   * @param node
   */
  private XpdmXmlVariant.VariantConditionElement[] readVariantInfo(Node node, XpdmXmlVariant xpdmXmlVariant) {
    List<VariantConditionElement> conditionList = new ArrayList<XpdmXmlVariant.VariantConditionElement>();
    //go through the children and handle the OR/NOT/AND elements
    //1. Here we have a Feature
    Node[] featureChilds = XmlUtil.getTypedChildren(node, "Feature");
    // The result is grouped by kind in a fixed order: all Feature children first, then OR, then
    // AND, then NOT. Within each kind, document order is kept, but a Feature placed after an OR in
    // the XML still ends up before it.
    if(featureChilds != null && featureChilds.length > 0) {
      //If there is more than one feature childs in one XML node, they should be handled in sequence
      for(Node childNode : featureChilds) {
        Element childElement = (Element) childNode;
        VariantFeatureCondition featureElement = xpdmXmlVariant.new VariantFeatureCondition();
        //only ConfigFeatures can be handled
        String cfgType =  childElement.getAttribute("Type");
        // A Feature of any other type is skipped. Its nested Feature children then supply the
        // option names, for example a Sunroof feature with a single option "Sunroof:true".
        if("ConfigFeature".equals(cfgType)) {
          //get the name and set it
          featureElement.featureName = childElement.getAttribute("Name");
          //this now has childs with features again, which describe values
          featureElement.optionNames = XmlUtil.getAttributeValueFromNodes(childElement, "Feature", "Name");
          conditionList.add(featureElement);
        }
      }
    }
    //2. OR
    Node[] orChilds = XmlUtil.getTypedChildren(node, "OR");
    if(orChilds != null && orChilds.length > 0) {
      for(Node currentChild : orChilds) {
        //There can be several childs of type <OR>..
        OrVariant orCondition = xpdmXmlVariant.new OrVariant();
        // The OR, AND and NOT groups recurse into this method with the same variant, so each
        // nesting level yields its own array of conditions.
        orCondition.variantConditionElements = readVariantInfo(currentChild, xpdmXmlVariant);
        //add this condition to the list of conditions
        conditionList.add(orCondition);
      }
    }
    //3. AND
    Node[] andChilds = XmlUtil.getTypedChildren(node, "AND");
    if(andChilds != null && andChilds.length > 0) {
      for(Node currentChild : andChilds) {
        //There can be several childs of type <AND>..
        AndVariant andCondition = xpdmXmlVariant.new AndVariant();
        andCondition.variantConditionElements = readVariantInfo(currentChild, xpdmXmlVariant);
        //add this condition to the list of conditions
        conditionList.add(andCondition);
      }
    }
    //4. NOT
    Node[] notChilds = XmlUtil.getTypedChildren(node, "NOT");
    if(notChilds != null && notChilds.length > 0) {
      for(Node currentChild : notChilds) {
        //There can be several childs of type <NOT>..
        NotVariant notCondition = xpdmXmlVariant.new NotVariant();
        notCondition.variantConditionElements = readVariantInfo(currentChild, xpdmXmlVariant);
        //add this condition to the list of conditions
        conditionList.add(notCondition);
      }
    }
    
    //Prepare the array of VariantConditionElement that we read
    //and we return it - the caller ist responsible to store it in its calling element
    VariantConditionElement[] elementArr = conditionList.toArray(new VariantConditionElement[conditionList.size()]);
    return elementArr;
    
  }

  /**
   * With the provided data in the Maps find the ProductInst and link the Evolution and Variant condition
   * 
   * @param xpdmXml
   * @param xmlVariants
   * @param gpdDates
   */
  protected void handleEffectivities(XpdmXml xpdmXml, Map<String, String> xmlVariants,	Map<String, String> gpdDates) {
    //handle Evolution
    if(gpdDates != null && !gpdDates.isEmpty()) {
      // Evolution is handled before variants. The two write different properties of the instance,
      // so their order does not affect the result.
      Set<String> evoKeys = gpdDates.keySet();
      for(String evolutionKey : evoKeys) {
        String evolutionString = gpdDates.get(evolutionKey);
        ProductInst prodInf = xpdmXml.get(ProductInst.class, evolutionKey);
        // Keys that do not resolve to a ProductInst, and blank values, are skipped. Values are
        // trimmed before parsing.
        if(prodInf != null && !StringUtil.isNullOrEmpty(evolutionString)) {
          handleEvolution(prodInf, evolutionString.trim());
        }
      }
    }
    
    //handle Variants
    if(xmlVariants != null && !xmlVariants.isEmpty()) {
      Set<String> varKeys = xmlVariants.keySet();
      for(String variantKey : varKeys) {
        String variantString = xmlVariants.get(variantKey);
        ProductInst prodInf = xpdmXml.get(ProductInst.class, variantKey);
        if(prodInf != null && !StringUtil.isNullOrEmpty(variantString)) {
          handleVariant(prodInf, variantString.trim());
        }
      }
    }
    
  }

  /**
   *  
   * @param session
   * @param verIds
   * @param cfgMapping
   * @param useOverrideModelName - if this parameter is true then the overrideModelName is used as model name!
   * @param overrideModelName
   * @return a String array where the first position contains the expression for the composite configuration as string, 
   * NULL can be returned to indicate that no effectivity expression is available
   * @throws XciException
   */
  public static String[] getEffectivityExpressionForOccConfigString(IPdmSession session, String[] verIds, CustomConfigurationMapping cfgMapping, boolean useOverrideModelName, String overrideModelName) throws XciException {
    //The string data as return from the odette for an expression
    EffectivityExpressionData effectivityExpressionForOccConfig = PdmSystem.getInstance().getEffectivityExpressionForOccConfig(session, verIds);
    // A null result from the PDM system makes this method return null rather than an empty
    // expression.
    if(effectivityExpressionForOccConfig != null) {
      //With this we can handle the current data in some String generation method now
      
      //get the model name
      String modelName = cfgMapping.getModelName(effectivityExpressionForOccConfig.getContextIdList());
      
      //replace the model name, if the flag is true
      if(useOverrideModelName) {
        modelName = overrideModelName;
      }
      
      String result = getImportCfgEffectivityExpression(effectivityExpressionForOccConfig, modelName, cfgMapping);
      // Index 0 holds the expression XML and index 1 holds the model name used to build it.
      return new String[]{result, modelName};
    }
    
    return null;
  }
  
  /**
   * Generate a configuration effectivity expression in the format that can be read by 3dx (with a custom import)
   * 
   * @param ceed
   * @param modelName 
   * @param cfgMapping 
   * @return 
   * @throws XciException 
   */
  public static String getImportCfgEffectivityExpression(EffectivityExpressionData ceed, String modelName, CustomConfigurationMapping cfgMapping) throws XciException {
    //assemble from the tree data element and resolve the feature and feature value using the mapping information
    StringBuilder xmlResultBuilder = new StringBuilder();
    xmlResultBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    xmlResultBuilder.append("<CfgEffectivityExpression ");
    xmlResultBuilder.append("xs:schemaLocation = \"urn:com:dassault_systemes:config CfgEffectivityExpression.xsd\" ");
    xmlResultBuilder.append("xmlns:xs = \"http://www.w3.org/2001/XMLSchema-instance\" xmlns = \"urn:com:dassault_systemes:config\">");
    xmlResultBuilder.append("<Expression>");
    // The model name is inserted as is, inside the attribute quotes.
    xmlResultBuilder.append("<Context HolderType=\"Model\" HolderName=\"" + modelName +"\">");
    //now we recursively iterate the data tree and add the elements
    addContentRecursive(ceed.getRoot(), xmlResultBuilder, cfgMapping, modelName);
    xmlResultBuilder.append("</Context>");
    xmlResultBuilder.append("</Expression>");
    xmlResultBuilder.append("</CfgEffectivityExpression>");
    
    
    return xmlResultBuilder.toString();
  }
  
  /**
   * As the expression can still contain numbered OR/AND expressions in the odette data, just assume that this is 
   * always possible and make an attempt. Resolve only one layer at a time.
   * 
   * @param configurationStructureElement
   * @param builder
   * @param modelName 
   * @throws XciException 
   */
  private static void addContentRecursive(ConfigurationStructureElement configurationStructureElement, StringBuilder builder, CustomConfigurationMapping cfgMapping, String modelName) throws XciException {
    // Each call walks one sibling chain through getNext until it ends, and each bracket starts a
    // new call with its own level count and its own wrapper tag.
    int level = 0;
    //we go one level at a time, until nothing is left
    String orValue = null;
    while(configurationStructureElement != null) {
      // An opening AND/OR tag is written only for the first element of a chain (level 0), or for
      // the second one when the first was an opening bracket (level 1). The operator following
      // that element decides the tag; operators further along the same chain add no new tag.
      if(level == 0 && configurationStructureElement.getNext() instanceof LogicConfigurationStructureElement && configurationStructureElement.getNext().getData() instanceof EffectivityExpressionLogicOperator
        || level == 1 && configurationStructureElement.getNext() instanceof LogicConfigurationStructureElement && configurationStructureElement.getNext().getData() instanceof EffectivityExpressionLogicOperator && configurationStructureElement.getPrev() != null && configurationStructureElement.getPrev().getData() instanceof EffectivityExpressionOpenBracket) {
      
          if(((EffectivityExpressionLogicOperator) configurationStructureElement.getNext().getData()).value.equals(EffectivityExpressionLogicOperatorEnum.OPERATOR_AND)) {
            orValue = "AND";
            builder.append("<"+ orValue + ">");
          } else if (((EffectivityExpressionLogicOperator) configurationStructureElement.getNext().getData()).value.equals(EffectivityExpressionLogicOperatorEnum.OPERATOR_OR)) {
            orValue = "OR";
            builder.append("<"+ orValue + ">");
          }
      }
      // A bracket with children is written by a recursive call, so its content gets its own AND/OR
      // wrapper inside the current one. A bracket with no child writes nothing.
      if(configurationStructureElement instanceof BracketExpressionConfigurationStructureElement && configurationStructureElement.getFirstChild() != null) {
        // we add the XML content of the childs and do it in the next level
        addContentRecursive(configurationStructureElement.getFirstChild(), builder, cfgMapping, modelName);
      } else if (configurationStructureElement instanceof ExpressionConfigurationStructureElement && (configurationStructureElement.getData() instanceof EffectivityExpression)) {
        String contextName = ((EffectivityExpression)configurationStructureElement.getData()).contextId;
        EffectivityExpressionOperatorEnum operator = ((EffectivityExpression)configurationStructureElement.getData()).operator;
        String optionName =  ((EffectivityExpression)configurationStructureElement.getData()).optionName; //MaterialClass
        String optionValue =  ((EffectivityExpression)configurationStructureElement.getData()).optionValue; //RS 2.0"
        //This method throws an exception, if optional options are not found in the mapping file
        String featureName = cfgMapping.getFeatureName(modelName, contextName, optionName);
        String featureValue = cfgMapping.getFeatureValue(modelName, contextName, optionName, optionValue);
        // An expression with the not-equal operator is written as its feature element wrapped in
        // NOT. Every other operator is written as a plain feature and value pair.
        if(EffectivityExpressionOperatorEnum.OPERATOR_NOT_EQUAL.equals(operator)) {
          builder.append("<NOT>");
        }
        builder.append("<Feature Type=\"ConfigFeature\" Name=\""+ featureName  + "\">");
        builder.append("<Feature Type=\"ConfigFeature\" Name=\""+ featureValue  + "\"/>");
        builder.append("</Feature>");
        if(EffectivityExpressionOperatorEnum.OPERATOR_NOT_EQUAL.equals(operator)) {
          builder.append("</NOT>");
        }
      }
      // Levels count the elements walked on this chain, so the level 0 and level 1 rules above
      // apply only to its first two elements.
      configurationStructureElement = configurationStructureElement.getNext();
      level++;
    }
    
    // One closing tag is written after the whole chain, matching the last opening tag. When no
    // opening tag was written, the elements of this level are written side by side with no
    // wrapper.
    if(orValue != null) {
      builder.append("</" + orValue + ">");
    }
    
  }

}
