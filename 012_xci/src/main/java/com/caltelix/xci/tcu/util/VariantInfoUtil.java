/*
 * Translates a parsed variant expression tree into the flat list of Teamcenter VariantCondInfo
 * entries. In that list, grouping is written as marker entries whose joinOperator is OPEN_BRACKET
 * or CLOSE_BRACKET and whose other fields are empty. getCondInfoFromVariantInfo sorts the
 * top-level elements by kind and has the handle methods append conditions and markers to one
 * shared list. It then prunes brackets and may put a configured dummy option at the front.
 * addFeatureValues is the single place that emits real conditions, choosing EQ or NEQ and an AND
 * or OR join, while mergevariantCondInfos joins such arrays from several VN items and
 * dumpVariantInfo prints one as an indented tree.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.cad._2007_09.StructureManagement;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.VariantCondInfo;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Teamcenter.ConfigurationImport.DummyOption;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.AndVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.NotVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.OrVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantConditionElement;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no instance state; every method works only on the list or array passed to it.
 */
public class VariantInfoUtil {

  private static final Logger logger = LogManager.getLogger(VariantInfoUtil.class);

  /**
   * Marker entries hold these constants themselves, which mergevariantCondInfos and
   * dumpVariantInfo rely on when they compare by reference.
   */
  public static final String openBracketOperator = "OPEN_BRACKET";
  public static final String closeBracketOperator = "CLOSE_BRACKET";

  /**
   * Emits the top-level elements grouped by kind, not in document order: all feature conditions,
   * then NOTs, then ANDs, then ORs. A null variant yields an empty array. Example: features F=[a]
   * and G=[b,c] give F=a OR, (, G=b AND, G=c OR, ); F is all OR as the first condition, and the
   * group keeps its markers because it holds an OR.
   */
  public StructureManagement.VariantCondInfo[] getCondInfoFromVariantInfo(
      XCISettings xciSettings, XpdmXmlVariant variant, String vnItemId) throws XciException {
    List<StructureManagement.VariantCondInfo> variantCondInfo =
        new ArrayList<StructureManagement.VariantCondInfo>();

    if (variant != null) {
      List<VariantFeatureCondition> featureConditions = new ArrayList<VariantFeatureCondition>();
      List<NotVariant> notVariants = new ArrayList<NotVariant>();
      List<AndVariant> andVariants = new ArrayList<AndVariant>();
      List<OrVariant> orVariants = new ArrayList<OrVariant>();

      // Elements of any type other than these four are not collected and so produce no entries.
      for (VariantConditionElement vcElement : variant.variantConditionElements) {
        if (vcElement instanceof VariantFeatureCondition) {
          featureConditions.add((VariantFeatureCondition) vcElement);
        } else if (vcElement instanceof NotVariant) {
          notVariants.add((NotVariant) vcElement);
        } else if (vcElement instanceof AndVariant) {
          andVariants.add((AndVariant) vcElement);
        } else if (vcElement instanceof OrVariant) {
          orVariants.add((OrVariant) vcElement);
        }
      }

      // Passing false means only the first feature condition gets OR on all its values; later ones
      // follow the bracket rule in addFeatureValues.
      handleFeatureConditions(featureConditions, variantCondInfo, vnItemId, false);
      handleNotVariants(notVariants, variantCondInfo, vnItemId);
      handleAndVariants(andVariants, variantCondInfo, vnItemId, false);
      handleOrVariants(orVariants, variantCondInfo, vnItemId);
    }

    if (logger.isDebugEnabled()) {
      for (StructureManagement.VariantCondInfo vinfo : variantCondInfo) {
        logger.debug("compOperator [" + vinfo.compOperator + "]");
        logger.debug("itemId       [" + vinfo.itemId + "]");
        logger.debug("joinOperator [" + vinfo.joinOperator + "]");
        logger.debug("optionName   [" + vinfo.optionName + "]");
        logger.debug("value        [" + vinfo.value + "]");
      }
    }
    // Pruning must run before the dummy option is added, since addDummyOption only acts when the
    // pruned list still starts with an OPEN_BRACKET.
    removeUnneededBrackets(xciSettings, variantCondInfo);

    if (logger.isDebugEnabled()) {
      logger.debug("-----------------------------------------");
      logger.debug(" after removeUnneedeBrackets");
      logger.debug("-----------------------------------------");
      for (StructureManagement.VariantCondInfo vinfo : variantCondInfo) {
        logger.debug("compOperator [" + vinfo.compOperator + "]");
        logger.debug("itemId       [" + vinfo.itemId + "]");
        logger.debug("joinOperator [" + vinfo.joinOperator + "]");
        logger.debug("optionName   [" + vinfo.optionName + "]");
        logger.debug("value        [" + vinfo.value + "]");
      }
    }
    addDummyOption(xciSettings, variantCondInfo, vnItemId);

    return variantCondInfo.toArray(new StructureManagement.VariantCondInfo[variantCondInfo.size()]);
  }

  /**
   * Puts the configured dummy condition for vnItemId at the head of the list as an OR alternative
   * to the rest. It does nothing unless the settings chain exists, the list is non-empty and
   * starts with OPEN_BRACKET, an option with an equal vnItemId is found (first match wins, null
   * entries and ids skipped), and both its name and value are non-empty.
   */
  private void addDummyOption(
      XCISettings xciSettings,
      List<StructureManagement.VariantCondInfo> variantCondInfo,
      String vnItemId) {

    if (xciSettings == null
        || xciSettings.getTeamcenter() == null
        || xciSettings.getTeamcenter().getConfigurationImport() == null
        || xciSettings.getTeamcenter().getConfigurationImport().getDummyOption() == null) {
      return;
    }

    if (variantCondInfo.size() <= 0) {
      return;
    }

    StructureManagement.VariantCondInfo itemOne = variantCondInfo.get(0);
    if (itemOne != null
        && itemOne.joinOperator.equals(VariantInfoUtil.openBracketOperator) == true) {
      logger.debug("found OPEN_BRACKET");
    } else {
      return;
    }

    List<DummyOption> dummyOptions =
        xciSettings.getTeamcenter().getConfigurationImport().getDummyOption();
    if (dummyOptions == null || dummyOptions.isEmpty() == true) {
      return;
    }

    DummyOption dummyOption = null;
    for (DummyOption currentDummyOption : dummyOptions) {

      if (currentDummyOption == null) {
        continue;
      }
      String compVnItemId = currentDummyOption.getVnItemId();
      if (compVnItemId != null && compVnItemId.equals(vnItemId) == true) {
        logger.debug("found DummyOption for " + vnItemId);
        dummyOption = currentDummyOption;
        break;
      }
    }

    if (dummyOption == null) {
      return;
    }

    String doName = dummyOption.getName();
    String doValue = dummyOption.getValue();
    String doItemId = dummyOption.getItemId();
    logger.debug("doName: [" + doName + "]");
    logger.debug("doValue: [" + doValue + "]");
    logger.debug("doItemId: [" + doItemId + "]");

    if (StringUtil.isNullOrEmpty(doName) == true || StringUtil.isNullOrEmpty(doValue) == true) {
      return;
    }

    // The dummy entry compares with EQ, joins with OR, and uses its own itemId when that is not
    // blank, otherwise vnItemId.
    VariantCondInfo dummyOptionVC = new VariantCondInfo();
    dummyOptionVC.compOperator = "EQ";
    if (doItemId != null && doItemId.trim().length() != 0) {
      dummyOptionVC.itemId = doItemId;
    } else {
      dummyOptionVC.itemId = vnItemId;
    }
    dummyOptionVC.joinOperator = "OR";
    dummyOptionVC.optionName = doName;
    dummyOptionVC.value = doValue;

    variantCondInfo.add(0, dummyOptionVC);

    // read at index = 2
    int nextIndex = 2;
    // After the insert, index 0 is the dummy entry and index 1 the original OPEN_BRACKET, so the
    // scan starts at 2 and steps over further markers to reach the first real condition, whose
    // join becomes OR. Example: D, (, (, A AND, ... sets A to OR; if only markers follow, nothing
    // changes.
    StructureManagement.VariantCondInfo itemThree = variantCondInfo.get(nextIndex);
    while (itemThree != null
        && (itemThree.joinOperator.equals(VariantInfoUtil.openBracketOperator)
            || itemThree.joinOperator.equals(VariantInfoUtil.closeBracketOperator))) {
      nextIndex++;
      itemThree = nextIndex < variantCondInfo.size() ? variantCondInfo.get(nextIndex) : null;
    }

    if (itemThree != null) {
      itemThree.joinOperator = "OR";
    }
  }

  /* only on level 1 */
  private void removeUnneededBrackets(
      XCISettings xciSettings, List<StructureManagement.VariantCondInfo> variantCondInfo) {
    // Nothing is pruned when the import settings set the skip flag.
    boolean run = true;
    int level;

    // check if we need to skip the removeUnneededBracket feature
    if (xciSettings != null
        && xciSettings.getTeamcenter() != null
        && xciSettings.getTeamcenter().getConfigurationImport() != null
        && xciSettings.getTeamcenter().getConfigurationImport().isSkipRemoveUnneedeBrackets()) {
      run = false;
      logger.debug("skipping removeUnneedeBrackets");
    }

    /* remove first and last brackets if they enclose the whole structure i.e. (...) or ((...)) or ... */
    if (run) {
      // Strips an outer pair while the whole list is one top-level group starting and ending with
      // markers. Example: (, (, A, B, ), ) loses two pairs and becomes A, B, whereas (, A, ), (,
      // B, ) has two top-level groups and is kept. The count is tested first, so get(0) is never
      // reached on an empty list.
      int bracketCount = countOpenBrackets(variantCondInfo);
      while (bracketCount == 1
          && variantCondInfo.get(0).joinOperator.equals(VariantInfoUtil.openBracketOperator)
          && variantCondInfo
              .get(variantCondInfo.size() - 1)
              .joinOperator
              .equals(VariantInfoUtil.closeBracketOperator)) {
        variantCondInfo.remove(variantCondInfo.size() - 1);
        variantCondInfo.remove(0);
        bracketCount = countOpenBrackets(variantCondInfo);
      }

      level = 0;
      logger.debug("removeUnneedeBracketsWithAndLevel1: " + level);
      // Each call removes at most one pair, so this repeats until a full scan finds none; level
      // only counts the passes for the log.
      while (removeRedundantBracketPair(variantCondInfo)) {
        level++;
        logger.debug("removeUnneedeBracketsWithAndLevel1: " + level);
      }
    }
  }

  /**
   * Finds the first top-level group whose direct entries at depth 1 have no OR join, removes its
   * two markers and returns true; groups with an OR are kept and the scan moves on. Entries inside
   * nested groups are not examined, so after a removal the next pass sees them at depth 1.
   * Example: A AND, (, B AND, C AND, ), (, D OR, E OR, ) becomes A, B, C, (, D, E, ), and the next
   * pass returns false.
   */
  private boolean removeRedundantBracketPair(
      List<StructureManagement.VariantCondInfo> variantCondInfo) {
    boolean foundBlock = false;

    // openBracket becomes 1 once the current top-level group shows an OR; the two index variables
    // hold that group's opening and closing markers.
    int openBracket = 0;
    int closingBracketInt = -1;
    int firstInBlock = -1;
    int openBracketInt = -1;
    // firstElement is set once, to the index of the first non-bracket entry in the whole list, and
    // that entry's OR never counts.
    int firstElement = -1;
    int i, level;

    for (i = 0, level = 0; i < variantCondInfo.size(); i++) {
      VariantCondInfo ci = variantCondInfo.get(i);
      if (ci.joinOperator.equals(VariantInfoUtil.openBracketOperator)) {
        level++;
        // Reaching level 1 means a new top-level group begins, so its state starts fresh.
        if (level == 1) {
          firstInBlock = -1;
          openBracketInt = i;
        }
      } else if (ci.joinOperator.equals(VariantInfoUtil.closeBracketOperator)) {
        if (level == 1) {
          // A group with no OR ends the scan with its closing index recorded; a group with an OR
          // has its state cleared so the next group is tested.
          if (openBracket == 0) {
            closingBracketInt = i;
            break; // block complete
          } else {
            openBracket = 0;
            closingBracketInt = -1;
            firstInBlock = -1;
            openBracketInt = -1;
          }
        }
        level--;
      } else { // not a bracket
        if (firstInBlock == -1) {
          if (firstElement == -1) {
            firstElement = i;
          }
          firstInBlock = i;
        }
      }

      // Markers never carry OR, so this in effect tests the non-bracket entries directly inside a
      // top-level group.
      if (firstElement != i) {
        if (level == 1) { // only for the subbrackets
          if (ci.joinOperator.equalsIgnoreCase("OR")) {
            openBracket = 1;
          }
        }
      }
    }
    // Without a break closingBracketInt stays -1 and nothing is removed. The closing marker goes
    // first so the lower opening index still points at the right entry.
    if (closingBracketInt > openBracketInt && openBracketInt > -1) {
      foundBlock = true;
      variantCondInfo.remove(closingBracketInt);
      variantCondInfo.remove(openBracketInt);
    }

    return foundBlock;
  }

  /**
   * Counts only groups that open at depth 0. Example: (, (, A, ), ), (, B, ) gives 2.
   */
  private int countOpenBrackets(List<StructureManagement.VariantCondInfo> variantCondInfo) {
    int countOpenBrackets = 0;
    int level = 0;
    for (StructureManagement.VariantCondInfo info : variantCondInfo) {
      if (info.joinOperator.equals(VariantInfoUtil.openBracketOperator)) {
        if (level == 0) {
          countOpenBrackets++;
        }
        level++;
      }
      if (info.joinOperator.equals(VariantInfoUtil.closeBracketOperator)) {
        level--;
      }
    }
    return countOpenBrackets;
  }

  /**
   * Writes each OR variant as one bracketed group: its feature conditions, then its NOT children,
   * then its AND children. Null lists are logged and ignored.
   */
  private void handleOrVariants(
      List<OrVariant> orVariants,
      List<StructureManagement.VariantCondInfo> variantCondInfo,
      String vnItemId)
      throws XciException {
    if ((orVariants == null) || (variantCondInfo == null)) {
      logger.warn("handleOrs paramter check failed.");
      return;
    }

    for (int x = 0; x < orVariants.size(); x++) {
      OrVariant orVariant = orVariants.get(x);

      List<VariantFeatureCondition> featureConditions = new ArrayList<VariantFeatureCondition>();
      List<NotVariant> notVariants = new ArrayList<NotVariant>();
      List<AndVariant> andVariants = new ArrayList<AndVariant>();
      List<OrVariant> orVariants2 = new ArrayList<OrVariant>();

      for (VariantConditionElement vcElement : orVariant.variantConditionElements) {
        if (vcElement instanceof VariantFeatureCondition) {
          featureConditions.add((VariantFeatureCondition) vcElement);
        } else if (vcElement instanceof NotVariant) {
          notVariants.add((NotVariant) vcElement);
        } else if (vcElement instanceof AndVariant) {
          andVariants.add((AndVariant) vcElement);
        } else if (vcElement instanceof OrVariant) {
          orVariants2.add((OrVariant) vcElement);
        }
      }

      // The markers are written even when no child emits anything; such an empty pair is later
      // removed by removeRedundantBracketPair unless pruning is skipped.
      addOpenBracket(variantCondInfo);
      // Passing true joins every value of every feature condition here with OR, single values
      // included.
      if (featureConditions.size() > 0) handleFeatureConditions(featureConditions, variantCondInfo, vnItemId, true);
      if (notVariants.size() > 0) handleNotVariants(notVariants, variantCondInfo, vnItemId);
      if (andVariants.size() > 0) handleAndVariants(andVariants, variantCondInfo, vnItemId, true);
      addCloseBracket(variantCondInfo);
      // TODO: check OrVariants2
    }
  }

  /**
   * Writes each AND variant as one bracketed group of its feature conditions followed by its NOT
   * children; only those two child types are collected. Feature conditions get false, so only the
   * first one has all its values joined by OR.
   */
  private void handleAndVariants(
      List<AndVariant> andVariants,
      List<StructureManagement.VariantCondInfo> variantCondInfo,
      String vnItemId,
      boolean useOrNegation)
      throws XciException {
    if ((andVariants == null) || (variantCondInfo == null)) {
      logger.warn("handleAnds paramter check failed.");
      return;
    }

    for (int x = 0; x < andVariants.size(); x++) {
      AndVariant andVariant = andVariants.get(x);

      List<VariantFeatureCondition> featureConditions = new ArrayList<VariantFeatureCondition>();
      List<NotVariant> notVariants = new ArrayList<NotVariant>();

      for (VariantConditionElement vcElement : andVariant.variantConditionElements) {
        if (vcElement instanceof VariantFeatureCondition) {
          featureConditions.add((VariantFeatureCondition) vcElement);
        } else if (vcElement instanceof NotVariant) {
          notVariants.add((NotVariant) vcElement);
        }
      }

      addOpenBracket(variantCondInfo);
      if (featureConditions.size() > 0) {
        handleFeatureConditions(featureConditions, variantCondInfo, vnItemId, false);
      }
      if (notVariants.size() > 0) {
        handleNotVariants(notVariants, variantCondInfo, vnItemId);
      }
      addCloseBracket(variantCondInfo);
    }
  }

  /**
   * Emits only the first child of each NOT, and only when it is a feature condition, as NEQ
   * entries all joined with AND; a NOT without children is logged and skipped. Example:
   * NOT(F=[a,b]) gives (, F NEQ a AND, F NEQ b AND, ).
   */
  private void handleNotVariants(
      List<NotVariant> notFeatures,
      List<StructureManagement.VariantCondInfo> variantCondInfo,
      String vnItemId)
      throws XciException {
    /*
     * If this function is called then only variants with feature conditions are allowed levels
     * down. It is not possible to build nested structures. Example VC_Feat(negation) -> Not ->
     * Feat(negation) is undefined
     */

    if ((notFeatures == null) || (variantCondInfo == null)) {
      logger.warn("handleNotFeatures paramter check failed.");
      return;
    }

    for (int x = 0; x < notFeatures.size(); x++) {
      NotVariant notFeature = notFeatures.get(x);

      if ((notFeature.variantConditionElements == null) || (notFeature.variantConditionElements.length < 1)) {
        logger.warn("found no child feature.");
        continue;
      }

      VariantConditionElement childFeature = notFeature.variantConditionElements[0];
      if (childFeature instanceof VariantFeatureCondition) {
        addFeatureValues(
            ((VariantFeatureCondition) childFeature).featureName,
            ((VariantFeatureCondition) childFeature).optionNames,
            vnItemId,
            variantCondInfo,
            true,
            false);
      }
    }
  }

  /**
   * Appends a marker at the end of the list; only its joinOperator is read by this class, the rest
   * is EQ and empty strings.
   */
  private void addCloseBracket(List<StructureManagement.VariantCondInfo> variantCondInfo) {
    VariantCondInfo item = new VariantCondInfo();
    item = new VariantCondInfo();
    item.compOperator = "EQ";
    item.itemId = "";
    item.joinOperator = VariantInfoUtil.closeBracketOperator;
    item.optionName = "";
    item.value = "";
    variantCondInfo.add(item);
  }

  /**
   * Built the same way as the closing marker, and likewise appended at the end.
   */
  private void addOpenBracket(List<StructureManagement.VariantCondInfo> variantCondInfo) {
    VariantCondInfo item = new VariantCondInfo();
    item = new VariantCondInfo();
    item.compOperator = "EQ";
    item.itemId = "";
    item.joinOperator = VariantInfoUtil.openBracketOperator;
    item.optionName = "";
    item.value = "";
    variantCondInfo.add(item);
  }

  private void handleFeatureConditions(
      List<VariantFeatureCondition> featureConditions,
      List<StructureManagement.VariantCondInfo> variantCondInfo,
      String vnItemId,
      boolean useOrNegation)
      throws XciException {
    if ((featureConditions == null) || (variantCondInfo == null)) {
      logger.warn("handleFeatures paramter check failed.");
      return;
    }

    // With useOrNegation every condition has all its values joined with OR. Otherwise only the
    // condition at x == 0 does, and the rest follow the bracket rule in addFeatureValues.
    for (int x = 0; x < featureConditions.size(); x++) {
      VariantFeatureCondition featureCondition = featureConditions.get(x);
      addFeatureValues(
          featureCondition.featureName,
          featureCondition.optionNames,
          vnItemId,
          variantCondInfo,
          false,
          x == 0 || useOrNegation ? true : false);
    }
  }

  /**
   * Appends one entry per value of featureName, comparing with NEQ for a negated feature and EQ
   * otherwise, and wraps them in markers only for two or more values. Any null argument is logged
   * and thrown as XciException; an empty value array adds nothing.
   */
  private void addFeatureValues(
      String featureName,
      String[] featureValues,
      String vnItemId,
      List<StructureManagement.VariantCondInfo> variantCondInfo,
      boolean isNotFeature,
      boolean useOrNegation)
      throws XciException {
    if ((featureValues == null)
        || (featureName == null)
        || (vnItemId == null)
        || (variantCondInfo == null)) {
      String message =
          "handleFeatureValues - paramter check failed  ["
              + featureValues
              + "]"
              + "["
              + featureName
              + "]"
              + "["
              + vnItemId
              + "]"
              + "["
              + variantCondInfo
              + "]";

      logger.warn(message);
      throw new XciException(message);
    }

    boolean useBrackets = featureValues.length > 1 ? true : false;

    if (useBrackets) {
      addOpenBracket(variantCondInfo);
    }
    for (int y = 0; y < featureValues.length; y++) {
      String featureValue = featureValues[y];

      VariantCondInfo item = new VariantCondInfo();
      item = new VariantCondInfo();
      item.compOperator = isNotFeature ? "NEQ" : "EQ";
      item.itemId = vnItemId;
      // OR is chosen when useOrNegation is set, or for each value after the first of a bracketed
      // non-negated feature; all else is AND. Example: F=[a,b,c] with false gives a AND, b OR, c
      // OR; negated, all AND; a single value with false, AND.
      item.joinOperator =
          (y > 0 && useBrackets && isNotFeature == false) || useOrNegation ? "OR" : "AND";
      item.optionName = featureName;
      item.value = featureValue;
      variantCondInfo.add(item);
    }
    if (useBrackets) {
      addCloseBracket(variantCondInfo);
    }
  }

  /**
   * Joins the arrays of several VN items so each becomes an OR alternative: a single-entry array
   * has that entry forced to OR and is added bare, a longer one is wrapped in a new bracket pair,
   * and an empty one is dropped. Exactly one array is returned itself, unchanged; an empty list
   * gives an empty array. Entries are changed in place, so the caller's arrays change too.
   */
  public StructureManagement.VariantCondInfo[] mergevariantCondInfos(List<StructureManagement.VariantCondInfo[]> infoList) {
    // Falls mehrer VN-Items für ein Teil vorhanden sind --> infoList.size > 1
    if (infoList.size() == 1)
      return infoList.get(0);

    List<StructureManagement.VariantCondInfo> info = new ArrayList<StructureManagement.VariantCondInfo>();
    for (StructureManagement.VariantCondInfo[] currInfos : infoList)
    {
      if (currInfos.length > 1)
      {
        for (StructureManagement.VariantCondInfo vinfo : currInfos)
        {
          // Markers are recognized by reference to the shared constants. Each non-marker entry
          // before the first OR is set to OR, and that first OR ends the scan. Example: F AND, G
          // AND, H OR, J AND becomes F OR, G OR, H OR, J AND.
          if (vinfo.joinOperator != VariantInfoUtil.openBracketOperator
              && vinfo.joinOperator != VariantInfoUtil.closeBracketOperator)
          {
            if (vinfo.joinOperator.equals("OR")) break;
            {
              logger.debug("compOperator [" + vinfo.compOperator + "]");
              logger.debug("itemId       [" + vinfo.itemId + "]");
              logger.debug("joinOperator [" + vinfo.joinOperator + "]");
              logger.debug("optionName   [" + vinfo.optionName + "]");
              logger.debug("value        [" + vinfo.value + "]");
              logger.debug("change the joinOperator to OR");
              vinfo.joinOperator = "OR";
            }
          }
        }

        addOpenBracket(info);

        for (StructureManagement.VariantCondInfo vinfo : currInfos)
        {
          info.add(vinfo);
        }

        addCloseBracket(info);

      }
      else if (currInfos.length == 1)
      {
        if (!currInfos[0].joinOperator.equals("OR"))
        {
          logger.debug("compOperator [" + currInfos[0].compOperator + "]");
          logger.debug("itemId       [" + currInfos[0].itemId + "]");
          logger.debug("joinOperator [" + currInfos[0].joinOperator + "]");
          logger.debug("optionName   [" + currInfos[0].optionName + "]");
          logger.debug("value        [" + currInfos[0].value + "]");
          logger.debug("change the joinOperator to OR");
          currInfos[0].joinOperator = "OR";
        }
          info.add(currInfos[0]);
      }
    }
    return info.toArray(new StructureManagement.VariantCondInfo[info.size()]);
  }

  /**
   * Logs the array as a tree: OPEN_BRACKET prints { and indents later lines two more spaces,
   * CLOSE_BRACKET drops a level before printing }, and other entries print join, item id, option,
   * operator and value. The logger argument hides the class field, and nothing is logged without
   * debug enabled or for a null array.
   */
  public void dumpVariantInfo(Logger logger, StructureManagement.VariantCondInfo[] variantConditionInfo) {
    if (logger.isDebugEnabled() && variantConditionInfo != null) {
      int currIndent = 0;
      String space = "";
      logger.debug("dumpVariantInfo:");
      for (StructureManagement.VariantCondInfo vci : variantConditionInfo)
      {
        // Same reference comparison as in mergevariantCondInfos.
        if (vci.joinOperator == VariantInfoUtil.openBracketOperator)
        {
          logger.debug(space + "{");
          currIndent++;
          space = "";
          for (int i = 0; i < currIndent; i++)
          {
            space+="  ";
          }
        }
        else if (vci.joinOperator == VariantInfoUtil.closeBracketOperator)
        {
          currIndent--;
          space = "";
          for (int i = 0; i < currIndent; i++)
          {
            space+="  ";
          }
          logger.debug(space + "}");

        }
        else
        {
          logger.debug(space + "[" + vci.joinOperator + "]" + "(" + vci.itemId + ")" + vci.optionName + " " + vci.compOperator  + " " + vci.value);
        }
      }
    }
  }
}
