import java.io.DataInputStream;
import java.io.InputStream;

public class LanguageLoader
{
	public LanguageLoader()
	{
	}

	public String[] ReadLangFile(int stringCount)
	{
		String strs[] = new String[stringCount];
		try
		{
			String text;
			// Only the first 2500 bytes are read, a read at a time until the file ends. Bytes left
			// unfilled stay zero, and trim removes them from the last string.
			int buf_len = 2500;
			int got = 0;
			int n;
			byte buf[] = new byte[buf_len];
			DataInputStream dis;
			// Files are tried in order: Latin-1, then UTF-8, then ISO 10646.
			InputStream inp = this.getClass().getResourceAsStream("/iso-8859-1.txt");
			// check for latin file
			if (inp != null) {
				dis = new DataInputStream(inp);
				try {while (got < buf_len && (n = dis.read(buf, got, buf_len - got)) > 0) got += n; dis.close();}
				catch (Exception e) {System.err.println("Error reading latin file:" + e.toString());}					
				text = new String(buf, "ISO8859_1"); // iso-8859-1
			}
			else
			{
				inp = this.getClass().getResourceAsStream("/utf8.txt");
				if (inp != null){
					dis = new DataInputStream(inp);
					while (got < buf_len && (n = dis.read(buf, got, buf_len - got)) > 0) got += n; dis.close();
					text = new String(buf, "UTF-8"); // UTF-8
				}	
				else
				{
					inp = this.getClass().getResourceAsStream("/iso10646.txt");
					if (inp == null)
					{
						System.err.println("Missing language file!");
						return null;
					}
					dis = new DataInputStream(inp);
					
					while (got < buf_len && (n = dis.read(buf, got, buf_len - got)) > 0) got += n;
					dis.close();
					text = new String(buf, "ISO10646"); //iso-10646
				}
			}

			// one string per line
			int pos = 0;
			int i;
			// Searching from pos + 1 skips the newline at pos, which trim then removes along with
			// any '\r'. With fewer than stringCount lines, indexOf returns -1, substring throws,
			// and the whole result is null.
			for (i = 0; i < stringCount - 1; i++)
			{
					strs[i] = text.substring(pos, text.indexOf("\n", pos + 1)).trim();
					pos = text.indexOf("\n", pos + 1);
			}
			strs[i] = (text.substring(pos)).trim();
			return strs;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println("Unable to load language file, returning null. " + e.toString());
			return null;
		}
	}	  
}
