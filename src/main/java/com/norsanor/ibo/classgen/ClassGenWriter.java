package com.norsanor.ibo.classgen;

import com.norsanor.ibo.classgen.io.JavaFileWriter;
import com.norsanor.ibo.classgen.io.JdoFileWriter;
import com.norsanor.ibo.classgen.io.PrimaryKeyFileWriter;

import java.io.File;

/**
 * Writes the generated Java, primary key and JDO files for every scanned table.
 */
public class ClassGenWriter {
	private ProjectContext m_ctx;

	/**
	 * kreira i inicijalizuje objekat koji pise dokumente u
	 * fajl sistem
	 * 
	 * @param ctx
	 *            referenca na kontekst projekta
	 */
	public ClassGenWriter(ProjectContext ctx) {
		m_ctx = ctx;
	}

	/**
	 *  pise dokumente u fajl sistem
	 * 
	 * @param infoCnt
	 *            sadrzaj dokumenata
	 * @throws Exception
	 *             u slucaju da dode do problema
	 */
	public void execute(FilesInfoCnt[] infoCnt) throws Exception {
		File dstPathFile = new File(m_ctx.getParameters().getDestinationPath());
		// mkdirs also returns false when the directory already exists, so the result is judged by
		// checking existence afterwards.
		dstPathFile.getAbsoluteFile().mkdirs();

		if (!dstPathFile.getAbsoluteFile().exists())
			throw new ClassgenException(new StringBuffer().append("Destination directory not created: ").append(dstPathFile.getAbsoluteFile()).toString());

		JavaFileWriter javaFileWriter = new JavaFileWriter(m_ctx);
		PrimaryKeyFileWriter pkFileWriter = new PrimaryKeyFileWriter(m_ctx);
		JdoFileWriter jdoFileWriter = new JdoFileWriter(m_ctx);

		// Every entry goes to all three writers, including entries without a key file. An
		// exception stops the run, and files already written remain.
		for (int i = 0; i < infoCnt.length; i++) {
			javaFileWriter.write(infoCnt[i]);
			pkFileWriter.write(infoCnt[i]);
			jdoFileWriter.write(infoCnt[i]);
		}
	}
}
