/*
 * Stand-in for the 3DEXPERIENCE web services, not the real server: the exchange jobs of the
 * stand-in server. An export job writes the structure below its object as STEP AP242 XML
 * (TdxStep) and hands it and the files of its documents out by download ticket; an import job
 * reads the uploaded root file, creates or updates the objects it describes and reports them in a
 * zip (Main.json naming a package file with the changes) and as text. Jobs run when they are
 * submitted.
 */
package standin.tdx;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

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
				Map<String, Object> job = new JSONObject(body).toMap();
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
					runImport(job, user);
				}
			}
			return Reply.ok(TdxSpace.render(job));
		} catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException | JSONException e) {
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
		String depth = TdxSpace.str(TdxSpace.map(TdxSpace.array(job.get("parameters")).isEmpty() ? null
				: TdxSpace.array(job.get("parameters")).get(0)).get("expandDepth"));
		List<String[]> files = new ArrayList<>();
		byte[] stpx;
		try {
			stpx = space.stepExport(rootId, depth == null ? -1 : Integer.parseInt(depth), files);
		} catch (Exception e) {
			stpx = null;
			job.put("computeError", "Export failed: " + e);
		}
		job.put("progress", "100");
		if (stpx == null) {
			job.put("status", "failed");
			job.putIfAbsent("computeError", "Object not found: " + rootId);
			return;
		}
		List<Object> results = TdxSpace.list(fileUrl(rootId + ".stpx", stpx));
		for (String[] file : files) {
			results.add(server.fcsDownloadUrl() + "?" + TdxServer.TICKET_PARAM + "=" + server.newDownloadTicket(file[0], file[1]));
		}
		job.put("status", "succeeded");
		job.put("resulturls", results);
		job.put("reporturls", TdxSpace.list(fileUrl("export_report.txt", ("exported " + rootId + " with " + files.size()
				+ " document files\n").getBytes(StandardCharsets.UTF_8))));
	}

	private void runImport(Map<String, Object> job, String user) {
		String rootFile = TdxSpace.str(TdxSpace.map(TdxSpace.array(job.get("parameters")).get(0)).get("rootFile"));
		StringBuilder report = new StringBuilder();
		String rootReceipt = null;
		for (Object receipt : TdxSpace.array(job.get("receipts"))) {
			for (String name : space.uploadedNames(TdxSpace.str(receipt))) {
				report.append("received ").append(name).append('\n');
				rootReceipt = name.equals(rootFile) ? TdxSpace.str(receipt) : rootReceipt;
			}
		}
		job.put("progress", "100");
		if (rootReceipt == null) {
			job.put("status", "failed");
			job.put("computeError", "Root file [" + rootFile + "] was not uploaded");
			return;
		}
		try {
			Map<String, List<Object>> changes = space.stepImport(space.download(rootReceipt, rootFile), rootReceipt, user, report);
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry("Main.json"));
				out.write(Reply.write(TdxSpace.obj("packageSummary", TdxSpace.obj("packageInfo", TdxSpace.list(TdxSpace.obj("packageName",
						"package_1.json"))))).getBytes(StandardCharsets.UTF_8));
				out.putNextEntry(new ZipEntry("package_1.json"));
				out.write(Reply.write(changes).getBytes(StandardCharsets.UTF_8));
			}
			job.put("status", "succeeded");
			job.put("reporturls", TdxSpace.list(fileUrl("import_report.zip", zip.toByteArray()),
					fileUrl("import_report.txt", report.toString().getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			job.put("status", "failed");
			job.put("computeError", "Import of [" + rootFile + "] failed: " + e.getMessage());
		}
	}
}
