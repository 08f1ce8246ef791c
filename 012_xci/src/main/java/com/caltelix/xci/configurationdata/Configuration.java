/*
 * Holds a product model's configuration data as public mutable fields, with no behaviour besides
 * toString. A Model owns maps of variants, option groups and product configurations, plus a root
 * ModelVersion. Versions link to later revisions and to derivations, and list string references. A
 * ProductConfiguration is a list of SelectedOptions, each pairing a Group with a GroupValue.
 * Variant and OptionGroup are both Groups, and VariantValue and Option are both GroupValues, so a
 * selection can hold either kind.
 */
package com.caltelix.xci.configurationdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Configuration {
  private static final Logger LOG = LogManager.getLogger(Configuration.class);

  public Model model;

  /**
   * The nested classes are inner rather than static, so each instance must be created through an
   * enclosing Configuration, as in config.new Model().
   */
  public class Model {
    public String name;
    public String marketingName;
    public Map<String, Variant> variants = new HashMap<>();
    public Map<String, OptionGroup> optionGroups = new HashMap<>();
    public  Map<String, ProductConfiguration> productConfigurations = new HashMap<>();
    public ModelVersion rootModelVersion;

    @Override
    public String toString() {
      return marketingName + "[" + name + "]";
    }
  }

  public class ModelVersion {
    @Override
    public String toString() {
      return marketingName + "[" + name + "][" + revision + "]";
    }

    public String name;
    public String marketingName;
    public String revision;
    /**
     * Revisions form a chain through nextRevision, while derivations branch off into a tree.
     */
    public ModelVersion nextRevision;
    public List<ModelVersion> derivations = new ArrayList<>();

    public List<String> variantRefs = new ArrayList<>();
    public List<String> optionGroupRefs = new ArrayList<>();
    public List<String> productConfigurationRefs = new ArrayList<>();
  }

  public class ProductConfiguration {
    public String id;
    public String name;
    public String marketingName;
    public List<SelectedOption> selectedOptions = new ArrayList<>();
  }

  public class SelectedOption {
    public Group group;
    public GroupValue groupValue;

    @Override
    public String toString() {
      return group + "[" + groupValue + "]";
    }
  }

  public class Variant extends Group {
  }

  public class VariantValue extends GroupValue {
  }

  public class OptionGroup extends Group {
  }

  public class Option extends GroupValue {
  }

  public class Group {
    public String id;
    public String name;
    public String displayName;
    public Map<String, GroupValue> groupValues = new HashMap<>();

    @Override
    public String toString() {
      return displayName + "[" + name + "][" + id + "]";
    }
  }

  public class GroupValue {
    public String id;
    public String name;
    public String displayName;

    @Override
    public String toString() {
      return displayName + "[" + name + "][" + id + "]";
    }
  }
}
