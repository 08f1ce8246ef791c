/*
 * Stand-in for the 3DEXPERIENCE web services, not the real server: the exchange jobs of the
 * stand-in server. An export job writes the structure below its object as a plain XML file (not
 * the real STEP exchange format) and hands it out by download ticket; an import job checks that
 * its uploaded files are there, the root file among them, and reports the files it received.
 * Jobs run when they are submitted.
 */
package standin.tdx;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TdxExchange {

	private static final String JOBS = "/resources/v1/modeler/exchangejobs/";

	private final TdxServer server;
	private final TdxSpace space;
	private final Map<String, Map<String, Object>> jobs = new LinkedHashMap<>();
	private int sequence = 0;

	TdxExchange(TdxServer server, TdxSpace space) {
		this.server = server;
		this.space = space;
	}

	synchronized Reply handle(String method, String path, Map<String, List<String>> params, String body, String user) {
		try {
			if ("/resources/v1/modeler/logincheck".equals(path)) {
				return Reply.ok(TdxSpace.obj("success", Boolean.TRUE, "user", user));
			}
			if ((JOBS + "files/checkinticket").equals(path) && "GET".equals(method)) {
				List<String> max = params.getOrDefault("maxNumberOfFiles", new ArrayList<>());
				int count = max.isEmpty() ? 1 : Integer.parseInt(max.get(0));
				List<Object> correlation = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					correlation.add(TdxSpace.obj("fileId", "file_" + i, "correlationId", UUID.randomUUID().toString()));
				}
				return Reply.ok(TdxSpace.obj("url", server.fcsUploadUrl(), "ticket", server.newUploadTicket(), "uploadCorrelation",
						correlation));
			}
			Matcher m = Pattern.compile(Pattern.quote(JOBS) + "(exports|imports)(/([^/]+))?(/submit)?").matcher(path);
			if (!m.matches()) {
				return Reply.error(404, "Not found: " + path);
			}
			if (m.group(3) == null && "POST".equals(method)) {
				Map<String, Object> job = Json.object(body);
				String id = String.valueOf(++sequence);
				job.put("identifier", id);
				job.put("status", "pending");
				job.put("progress", "0");
				job.put("_kind", m.group(1));
				jobs.put(id, job);
				return Reply.json(201, TdxSpace.render(job));
			}
			Map<String, Object> job = m.group(3) == null ? null : jobs.get(m.group(3));
			if (job == null || !m.group(1).equals(job.get("_kind"))) {
				return Reply.error(404, "No such job: " + m.group(3));
			}
			if (m.group(4) != null && "POST".equals(method)) {
				if ("exports".equals(m.group(1))) {
					runExport(job);
				} else {
					runImport(job);
				}
			}
			return Reply.ok(TdxSpace.render(job));
		} catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
			return Reply.error(400, "Bad request: " + e.getMessage());
		}
	}

	private String fileUrl(String name, byte[] content) {
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put(name, content);
		return server.fcsDownloadUrl() + "?" + TdxServer.TICKET_PARAM + "=" + server.newDownloadTicket(space.storeUpload(files), name);
	}

	private void runExport(Map<String, Object> job) {
		String rootId = TdxSpace.str(TdxSpace.map(TdxSpace.array(job.get("objects")).get(0)).get("identifier"));
		String xml = space.structureXml(rootId);
		if (xml == null) {
			job.put("status", "failed");
			job.put("progress", "100");
			job.put("computeError", "Object not found: " + rootId);
			return;
		}
		job.put("status", "succeeded");
		job.put("progress", "100");
		job.put("resulturls", TdxSpace.list(fileUrl(rootId + ".stpx", xml.getBytes(StandardCharsets.UTF_8))));
		job.put("reporturls", TdxSpace.list(fileUrl("export_report.txt", ("exported " + rootId + "\n").getBytes(StandardCharsets.UTF_8))));
	}

	private void runImport(Map<String, Object> job) {
		String rootFile = TdxSpace.str(TdxSpace.map(TdxSpace.array(job.get("parameters")).get(0)).get("rootFile"));
		StringBuilder report = new StringBuilder();
		boolean rootFound = false;
		for (Object receipt : TdxSpace.array(job.get("receipts"))) {
			for (String name : space.uploadedNames(TdxSpace.str(receipt))) {
				report.append("received ").append(name).append('\n');
				rootFound |= name.equals(rootFile);
			}
		}
		job.put("progress", "100");
		if (!rootFound) {
			job.put("status", "failed");
			job.put("computeError", "Root file [" + rootFile + "] was not uploaded");
			return;
		}
		job.put("status", "succeeded");
		job.put("reporturls", TdxSpace.list(fileUrl("import_report.txt", report.toString().getBytes(StandardCharsets.UTF_8))));
	}
}
