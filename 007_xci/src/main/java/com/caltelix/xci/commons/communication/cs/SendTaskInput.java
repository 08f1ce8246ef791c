/*
 * Wraps a converter server task as request data, so its JSON is exactly the task's own toJSON()
 * output with nothing added.
 */
package com.caltelix.xci.commons.communication.cs;

import com.caltelix.xci.commons.communication.XCIJsonRequestData;
import com.caltelix.xci.convertertask.ConverterServerTask;

import org.json.JSONObject;

public class SendTaskInput implements XCIJsonRequestData {

    private final ConverterServerTask task;

    public SendTaskInput(ConverterServerTask task) {
        this.task = task;
    }

    @Override
    public JSONObject toJson() {
        return this.task.toJSON();
    }

}
