package org.selralio.azahar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Copies the base directory that the build assembles (target/base) into a fresh folder and makes
 * it the working directory of this JVM, as run.sh does for the programs. Each test class runs in
 * its own JVM, so the program's singletons start from that folder.
 */
public final class BaseDir {

	private BaseDir() {
	}

	public static File prepare() throws IOException {
		Path source = new File(System.getProperty("azahar.base", "target/base")).toPath();
		Path target = Files.createTempDirectory("azahar");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Path copy = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(path, copy, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		System.setProperty("user.dir", target.toString());
		System.setProperty("jna.library.path", target.resolve("lib").toString());
		return target.toFile();
	}
}
