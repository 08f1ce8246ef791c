// Stand-in for the file volume of a Teamcenter server, not the real server.
package standin.teamcenter;

import com.teamcenter.soa.client.model.ModelObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file volume of a Teamcenter server, not the real server: the files of the
 * datasets of the in-memory Teamcenter are copies kept in a local folder (standin.teamcenter.home,
 * default java.io.tmpdir/teamcenter-standin, subfolder volume); each is an ImanFile object.
 */
public final class TcVolume {
	private final TcServer server;

	TcVolume(TcServer server) {
		this.server = server;
	}

	private File folder() {
		File dir = new File(TcServer.home(), "volume");
		dir.mkdirs();
		return dir;
	}

	/** Copies a local file into the volume and answers the ImanFile that stands for it. */
	public ModelObject store(File source, String originalName) throws IOException {
		ModelObject file = server.create("ImanFile");
		File target = new File(folder(), file.getUid().replace('$', '_') + "_" + originalName);
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		file.setValue("original_file_name", originalName);
		file.setValue("byte_size", String.valueOf(target.length()));
		file.setValue("volume_name", "volume");
		file.setValue("file_path", target.getAbsolutePath());
		return file;
	}

	/**
	 * Adds a copy of a local file to a dataset under a named reference; with replace, a file the
	 * dataset holds under that reference is dropped first.
	 */
	public synchronized ModelObject attach(ModelObject dataset, File source, String originalName, String refName, boolean replace)
			throws IOException {
		if (!source.isFile()) {
			throw new IOException("no file " + source);
		}
		ModelObject file = store(source, originalName);
		List<ModelObject> files = new ArrayList<>(list(dataset.getStored("ref_list")));
		List<String> names = new ArrayList<>(list(dataset.getStored("ref_names")));
		for (int i = files.size() - 1; replace && i >= 0; i--) {
			if (refName != null && refName.equals(names.get(i))) {
				files.remove(i);
				names.remove(i);
			}
		}
		files.add(file);
		names.add(refName);
		dataset.setValue("ref_list", files);
		dataset.setValue("ref_names", names);
		server.touch(dataset);
		return file;
	}

	/** Removes a file from a dataset. */
	public synchronized void detach(ModelObject dataset, ModelObject file) {
		List<ModelObject> files = new ArrayList<>(list(dataset.getStored("ref_list")));
		List<String> names = new ArrayList<>(list(dataset.getStored("ref_names")));
		int i = files.indexOf(file);
		if (i >= 0) {
			files.remove(i);
			names.remove(i);
			dataset.setValue("ref_list", files);
			dataset.setValue("ref_names", names);
			server.touch(dataset);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Object value) {
		return value instanceof List ? (List<T>) value : new ArrayList<>();
	}

	/** The volume file of an ImanFile. */
	public File file(ModelObject imanFile) throws IOException {
		Object path = imanFile.getValue("file_path");
		if (path == null || !new File(String.valueOf(path)).isFile()) {
			throw new IOException("no volume file for " + imanFile.getUid());
		}
		return new File(String.valueOf(path));
	}
}
