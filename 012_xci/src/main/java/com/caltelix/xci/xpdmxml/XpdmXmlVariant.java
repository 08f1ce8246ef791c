package com.caltelix.xci.xpdmxml;

/**
 * One variant effectivity Condition of an instance: the model it refers to and a tree of
 * conditions (feature conditions combined by AND, OR and NOT). Plain holder like
 * EvolutionDateCondition; the arrays may be null when nothing was set.
 */
public class XpdmXmlVariant {
	/**
	 * Public fields without copying: callers share the arrays they assign.
	 */
	public String modelName;
	public VariantConditionElement[] variantConditionElements;

	/**
	 * A node of the condition tree. Inner non-static class, so each element is created through an
	 * enclosing XpdmXmlVariant instance. Groups (AND, OR, NOT) hold their children in
	 * variantConditionElements.
	 */
	public abstract class VariantConditionElement {
		/**
		 * Children of a group; null is not rejected by this class.
		 */
		public VariantConditionElement[] variantConditionElements;
	}

	/**
	 * A feature with the options that satisfy it.
	 */
	public class VariantFeatureCondition extends VariantConditionElement {
		/**
		 * Any option listed in optionNames satisfies this feature.
		 */
		public String featureName;
		public String[] optionNames;
	}

	/** All children must hold. */
	public class AndVariant extends VariantConditionElement {
	}

	/** One of the children must hold. */
	public class OrVariant extends VariantConditionElement {
	}

	/** The child must not hold. */
	public class NotVariant extends VariantConditionElement {
	}
}
