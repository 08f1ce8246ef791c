package com.caltelix.xci.service;

import com.caltelix.xci.xtgw.Report;

import jakarta.xml.bind.DataBindingException;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamResult;

/**
 * Simple skeleton class to implement the status holder.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "ServiceStatus", propOrder = {})
@XmlRootElement(name = "ServiceStatus")
public abstract class XciServiceStatusSkeleton<TRESULT> implements XciService.XciServiceStatus<TRESULT> {

	private final OperationContext context;
	private final Report report;

	private static final String KEY_STATUS_DETAIL = "TSS_STAUS_DETAIL";
	private static final String KEY_RESULT = "TSS_RESULT";

	protected XciServiceStatusSkeleton(Activity activity, String operationName, OperationContext parentContext, Report report) {
		// Each status owns a new operation context nested under the parent. The report is
		// optional: every report call in this class is guarded by a null check.
		this.context = OperationContextManager.get().createNewOperation(activity, operationName, parentContext);
		this.report = report;
		if(this.report != null) {
			this.report.startActivity(activity.toString());
		}
	}


	@XmlTransient
	public String getXml() {
        // Result and detail live in the context map, not in fields, so they are read back by key
        // here.
        Object result = context.get(KEY_RESULT);
        Object detail = context.get(KEY_STATUS_DETAIL);

        StringWriter buffer = new StringWriter();
        try {
            // The JAXB context must also know the runtime classes of the result and the detail.
            // The properties are declared as the type parameter and Throwable, so the concrete
            // types are otherwise unknown and cannot be bound. Null values are skipped because
            // they add no element.
            List<Class<?>> cls = new ArrayList<>();
            cls.add(getClass());
            if (result != null) {
                cls.add(result.getClass());
            }
            if (detail != null) {
                cls.add(detail.getClass());
            }
            JAXBContext ctx = JAXBContext.newInstance(cls.toArray(new Class<?>[cls.size()]));
            Marshaller marshaller = ctx.createMarshaller();
            // The element is named after the concrete subclass, but it is declared as the skeleton
            // type. The subclass name is therefore the root tag.
            QName qName = new QName(getClass().getSimpleName());
            @SuppressWarnings({ "unchecked", "rawtypes" })
            JAXBElement<XciServiceStatusSkeleton> jaxbElement = new JAXBElement(qName, XciServiceStatusSkeleton.class,
                    this);
            marshaller.marshal(jaxbElement, new StreamResult(buffer));

        } catch (JAXBException e) {
            // The checked JAXBException is rethrown unchecked, so getXml can serve as a plain
            // getter.
            throw new DataBindingException(e);
        }
        return buffer.toString();
	}
	
	/**
	 * Gets the associated operation context.
	 * @return The operation context.
	 */
	protected OperationContext getContext() {
		return this.context;
	}

	
	/**
	 * Gets aggregated operation information.
	 * @return Aggregated operation information.
	 */
	@Override
	public String getAggregatedInformation() {
		return getContext().getAggregatedOperationInformation();
	}

	
	/**
	 * Gets related objects information.
	 * @return Related objects information.
	 */
	@Override
	public String getRelatedObjectsInformation() {
		return getContext().getRelatedObjectsInformation();
	}
	
	
	/**
	 * Returns the detail status information if an error ocurred.
	 */
	@XmlElement(name = "Detail")
	@Override
	public Throwable getDetail() {
		// Anything stored under the detail key must be a Throwable, or this cast fails.
		return (Throwable)context.get(KEY_STATUS_DETAIL);
	}

	
	/**
	 * Gets the operation result.
	 * @return Operation result.
	 */
	@XmlElement(name = "Result")
	@Override
	public TRESULT getResult() {
		// The cast is unchecked, so a value of the wrong type fails only where the caller uses it.
		TRESULT result = (TRESULT)context.get(KEY_RESULT);
		return result;
	}
	
	
	/**
	 * Sets the operation result.
	 */
	@Override
	public void setResult(TRESULT result) {
		context.put(KEY_RESULT, result);
	}
	
	
	/**
	 * Sets the detail status information assigned to the exception which causes failure.
	 */
	@Override
	public void setDetail(Throwable exception) {
		context.put(KEY_STATUS_DETAIL, exception);
		if (this.report != null) {
			// With a report present, a null exception throws here. A null message is appended as
			// the text "null".
			this.report.getMessages().add(context.getActivity().toString() + " failed" + ": " + exception.getMessage());
		}
	}

	
	/**
	 * Gets status of current operation.
	 */
	@Override
	@XmlElement(name = "Status")
	public Status getStatus() {
		return context.getStatus();
	}

	
	/**
	 * Sets status of current operation. To report an exception, indicating an error,
	 * consider overloaded method.
	 */
	@Override
	public void setStatus(Status status) {
		context.setStatus(status);
		if (this.report != null) {
			this.report.activityStatusChanged(context.getActivity().toString(), status.toString());
		}
	}
	
	
	/**
	 * Sets the status of the operation and persists the exception to detail status
	 * information.
	 */
	@Override
	public void setStatus(Status status, Throwable exception) {
		// The detail is stored first, so the failure message reaches the report before the status
		// change is recorded.
		setDetail(exception);
		setStatus(status);
	}

	/**
	 * Indicates whether this or any sub operation has reported a warning status.
	 * 
	 * @return True if warning happened in this or any sub operation; otherwise
	 *         false.
	 */
	public boolean hasWarnings() {
		return context.hasWarnings();
	}

	/**
	 * Diagnostics: gather list of warnings happened for this and sub operations.
	 * 
	 * @return List of warnings of this and sub operations.
	 */
	public List<String> getWarnings() {
		return context.getWarningList();
	}

	/**
	 * Diagnostics: append warning information to list.
	 * @param messages - Detailed information.
	 */
	public void appendWarningInfo(List<String> messages) {
		// A null list is ignored. Nothing is appended unless this or a sub operation has warnings.
		if (messages != null && context.hasWarnings()) {
			messages.add(context.toString() + ":");
			messages.addAll(this.getWarnings());
		}
	}
}
