/*
 * Fetches an engineering item's representation instances through EngRepInstanceAPI. Each instance
 * whose referenced relative path names a 3DShape or a Drawing is resolved into an
 * instance-and-object pair. Resolution looks in the read-only cache by referenced id first, then
 * calls ShapeAPI, DrawingAPI or the connector's document lookup. The private expand methods append
 * to the errorMessages field, so they rely on expandRepresentations having cleared it first. One
 * instance should run one expansion at a time.
 */
package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.tdxws.space.drawing.DrawingAPI;
import com.caltelix.xci.tdxws.space.drawing.GetDrawingResult;
import com.caltelix.xci.tdxws.space.engineering.EngRepInstanceAPI;
import com.caltelix.xci.tdxws.space.engineering.GetRepInstancesForEngineeringItemResult;
import com.caltelix.xci.tdxws.space.shape.GetShapeResult;
import com.caltelix.xci.tdxws.space.shape.ShapeAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Expands an engineering item into its 3DShape and Drawing representations. Errors are gathered in
 * a list owned by this instance, which is cleared at the start of each expansion, and every result
 * gets its own copy of the messages from its call.
 */
public class RESTRepresentationExpander {
	private static final Logger LOG = LogManager.getLogger(RESTRepresentationExpander.class);

	private final TDXWsConnector connector;
	/**
	 * Keyed by referenced object id. A hit returns the cached object without any service call.
	 */
	private final Map<String, IEnoviaObject> readOnlyObjectCache;
	private final ShapeAPI apiShape;
	private final DrawingAPI apiDrawing;
	private final List<String> errorMessages;

	public RESTRepresentationExpander(TDXWsConnector connector, Map<String, IEnoviaObject> readOnlyObjectCache) {
		this.connector = connector;
		this.readOnlyObjectCache = readOnlyObjectCache;
		this.apiShape = new ShapeAPI(connector);
		this.apiDrawing = new DrawingAPI(connector);
		this.errorMessages = new ArrayList<>();
	}

	public RESTRepresentationExpander(TDXWsConnector connector) {
		this.connector = connector;
		// Immutable empty map, so every cache lookup misses and each representation is fetched.
		this.readOnlyObjectCache = Collections.emptyMap();
		this.apiShape = new ShapeAPI(connector);
		this.apiDrawing = new DrawingAPI(connector);
		this.errorMessages = new ArrayList<>();
	}

	public enum RepresentationType {
		SHAPE, DRAWING
	};

	public enum RepresentationExpandStatus {
		OK, ERROR
	};

	public static class RepresentationExpandResult {
		public final List<RepInstanceAndRepresentation> expandendReps;
		public final List<String> errorMessages;
		public final RepresentationExpandStatus status;

		/**
		 * Status comes only from the message list. Null or empty gives OK with an immutable empty
		 * list. One message or more gives ERROR, and the list reference is kept as given. A result
		 * can hold expanded reps and still be ERROR.
		 */
		public RepresentationExpandResult(List<RepInstanceAndRepresentation> expandendReps, List<String> errorMessages) {
			this.expandendReps = expandendReps;
			if (errorMessages == null || errorMessages.isEmpty()) {
				this.status = RepresentationExpandStatus.OK;
				this.errorMessages = Collections.emptyList();
			} else {
				this.status = RepresentationExpandStatus.ERROR;
				this.errorMessages = errorMessages;
			}
		}
	}

	public static class RepInstanceAndRepresentation {
		public final IEnoviaObject repInstance;
		public final IEnoviaObject representation;
		public final RepresentationType repType;

		public RepInstanceAndRepresentation(IEnoviaObject repInstance, IEnoviaObject representation, RepresentationType repType) {
			this.repInstance = repInstance;
			this.representation = representation;
			this.repType = repType;
		}
	}

	public RepresentationExpandResult expandRepresentations(IEnoviaObject engineeringItem) throws EnoviaException {
		// Without this, messages from an earlier call on this instance would show up in this
		// result.
		errorMessages.clear();
		// Created per call, unlike the shape and drawing APIs, which are built once in the
		// constructor.
		EngRepInstanceAPI apiEngRepInstance = new EngRepInstanceAPI(connector);
		GetRepInstancesForEngineeringItemResult engRepInstances = apiEngRepInstance
				.getRepInstancesForEngineeringItem(engineeringItem);
		if (engRepInstances.status == GetRepInstancesForEngineeringItemResult.GetRepInstancesForEngineeringItemStatus.OK) {
			ArrayList<RepInstanceAndRepresentation> expandedReps = new ArrayList<>();
			for (IEnoviaObject repInstance : engRepInstances.repInstances) {
				// An instance with a missing or empty relative path is skipped and logged at info
				// level only. It adds no error message.
				if (!repInstance.getAttributes().containsKey("referencedObject.relativePath")
						|| StringUtil.isNullOrEmpty(repInstance.getAttributes().get("referencedObject.relativePath"))) {
					LOG.info(
							"skipping expand of non-geometry representation on {} relation {}: id {} type {} relative path {}",
							engineeringItem, repInstance, repInstance.getAttributes().get("referencedObject.id"),
							repInstance.getAttributes().get("referencedObject.type"),
							repInstance.getAttributes().get("referencedObject.relativePath"));
					continue;
				}
				if (!repInstance.getAttributes().containsKey("referencedObject.id")
						|| StringUtil.isNullOrEmpty(repInstance.getAttributes().get("referencedObject.id"))) {
					LOG.warn("skipping expand of representation on {} relation {} due to empty id on referenced object: id {}",
							engineeringItem, repInstance, repInstance.getAttributes().containsKey("referencedObject.id"));
					continue;
				}

				// Matched by substring in this order, so a path containing both markers expands as
				// a shape. A path containing neither is dropped with no log line and no error.
				if (repInstance.getAttributes().get("referencedObject.relativePath").contains("ds3sh:3DShape")) {
					Optional<RepInstanceAndRepresentation> repEx = expand3DShapeRepresentation(repInstance, engineeringItem);
					// An empty Optional means the failure was already added to errorMessages.
					repEx.ifPresent(expandedReps::add);
				} else if (repInstance.getAttributes().get("referencedObject.relativePath").contains("dsdrw:Drawing")) {
					Optional<RepInstanceAndRepresentation> repEx = expandDrawingRepresentation(repInstance, engineeringItem);
					repEx.ifPresent(expandedReps::add);
				}
			}
			// Copied so that the clear at the start of the next call cannot empty a list already
			// handed out.
			return new RepresentationExpandResult(expandedReps, new ArrayList<>(errorMessages));
		} else {
			LOG.error("error while expanding rep instances for {}", engineeringItem);
			// Even a null message makes the list non-empty, so the result is always ERROR here.
			errorMessages.add(engRepInstances.errorMessage);
			return new RepresentationExpandResult(Collections.emptyList(), new ArrayList<>(errorMessages));
		}
	}

	private Optional<RepInstanceAndRepresentation> expandDrawingRepresentation(IEnoviaObject repInstance,
			IEnoviaObject engineeringItem) throws EnoviaException {
		String drawingId = repInstance.getAttributes().get("referencedObject.id");
		// A cache hit cannot fail and adds no error message.
		if (readOnlyObjectCache.containsKey(drawingId)) {
			LOG.info("expanded Drawing {} from {} with relation {} from expand cache", readOnlyObjectCache.get(drawingId),
					engineeringItem, repInstance);
			return Optional.of(new RepInstanceAndRepresentation(repInstance, readOnlyObjectCache.get(drawingId),
					RepresentationType.DRAWING));
		}

		GetDrawingResult drawing = apiDrawing.getDrawing(drawingId);
		if (drawing.status == GetDrawingResult.GetDrawingResultStatus.OK) {
			LOG.info("expanded Drawing {} from {} with relation {}", drawing.drawing, engineeringItem, repInstance);
			return Optional.of(new RepInstanceAndRepresentation(repInstance, drawing.drawing, RepresentationType.DRAWING));
		} else {
			LOG.error("error while expanding Drawing {} for {}: {}", drawingId, engineeringItem, drawing.errorMessage);
			errorMessages.add(drawing.errorMessage);
			return Optional.empty();
		}
	}

	private Optional<RepInstanceAndRepresentation> expand3DShapeRepresentation(IEnoviaObject repInstance,
			IEnoviaObject engineeringItem) throws EnoviaException {
		String shapeId = repInstance.getAttributes().get("referencedObject.id");
		// The cache is checked before the 3DPart test, so a cached shape is returned whatever kind
		// of item it hangs on.
		if (readOnlyObjectCache.containsKey(shapeId)) {
			LOG.info("expanded 3DShape {} from {} with relation {} from expand cache", readOnlyObjectCache.get(shapeId),
					engineeringItem, repInstance);
			return Optional.of(
					new RepInstanceAndRepresentation(repInstance, readOnlyObjectCache.get(shapeId), RepresentationType.SHAPE));
		}

		// The lookup path is chosen from the engineering item, not from the rep instance.
		if (!engineeringItem.is3DPart()) {
			GetShapeResult shapeResult = apiShape.get3DShape(shapeId);
			if (shapeResult.status == GetShapeResult.GetShapeResultStatus.OK) {
				LOG.info("expanded 3DShape {} from {} with relation {}", shapeResult.shape, engineeringItem, repInstance);
				return Optional.of(
						new RepInstanceAndRepresentation(repInstance, shapeResult.shape, RepresentationType.SHAPE));
			} else {
				LOG.error("error while expanding 3DShape {} for {}: {}", shapeId, engineeringItem, shapeResult.errorMessage);
				errorMessages.add(shapeResult.errorMessage);
				return Optional.empty();
			}
		} else {
			// shapes of a 3DPart are resolved through the connector's document lookup
			IEnoviaObject shapeDocument = connector.getDocumentForId(shapeId);
			// A null document is the only failure signal here. The message is built locally
			// because there is no service result text.
			if (shapeDocument != null) {
				LOG.info("expanded 3DShape {} from 3DPart {} with relation {}", shapeDocument, engineeringItem, repInstance);
				return Optional.of(
						new RepInstanceAndRepresentation(repInstance, shapeDocument, RepresentationType.SHAPE));
			} else {
				LOG.error("failed to expand 3DShape {} for 3DPart {}", shapeId, engineeringItem);
				errorMessages.add("failed to expand 3DShape " + shapeId + " for 3DPart " + engineeringItem);
				return Optional.empty();
			}
		}
	}

}
