/*
 * Keeps a bounded, ordered queue of objects in memory and mirrors it to a serialized file so it
 * survives restarts. push adds at the tail and trims from the head, pop and peek work on the head,
 * and each change to the list rewrites the whole file. Public methods lock both the instance and
 * the list, and the private helpers lock the list again, which Java monitors allow on the same
 * thread.
 */
package de.ixravan.util.android;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class PersistentRingBuffer {

	private int size;
	/**
	 * When null, push never replaces the tail; it also decides whether pop with a non-null
	 * argument may remove the head.
	 */
	private Comparator comparator;
	public List<Object> buffer;
	private File bufferFile;

	public PersistentRingBuffer(int _size, File _fileStorageDir,
			Comparator _comparator) throws IOException {
		size = _size;
		buffer = new LinkedList<Object>();
		comparator = _comparator;
		_fileStorageDir.mkdirs();
		bufferFile = new File(_fileStorageDir.getAbsolutePath() + File.separator + ".buffer.ser");
		// Writing the empty list gives a new file a stream header, so the readBuffer call below
		// can open it and load nothing.
		if (!bufferFile.exists()) {
			bufferFile.createNewFile();
			writeBuffer();
		}
		readBuffer();
	}

	public int size() {
		return buffer.size();
	}

	private Object dropFirst() {
		return dropFirst(null);
	}

	/**
	 * With a null argument the head is always removed; otherwise it is removed only when the
	 * comparator reports it equal. Null comes back both on a mismatch and on an empty list.
	 */
	private Object dropFirst(Object _compare) {
		synchronized (buffer) {
			if (buffer.size() > 0) {
				if (_compare != null) {
					if (comparator.compare(buffer.get(0), _compare) == 0)
						return buffer.remove(0);
					else
						return null;
				} else
					return buffer.remove(0);
			} else
				return null;
		}
	}

	private Object dropLast() {
		synchronized (buffer) {
			return buffer.remove(buffer.size() - 1);
		}
	}

	private void appendTail(Object _o) {
		synchronized (buffer) {
			buffer.add(_o);
		}
	}

	private boolean isLast(Object _o) {
		if (comparator == null)
			return false;
		else {
			synchronized (buffer) {
				if (buffer.size() > 0) {
					if (comparator.compare(buffer.get(buffer.size() - 1), _o) == 0)
						return true;
					else
						return false;
				} else
					return false;
			}
		}
	}

	public synchronized boolean push(Object _o) {
		if (_o == null)
			throw new NullPointerException("parameter may not be null");
		synchronized (buffer) {
			// An equal tail is swapped for the new object rather than duplicated, so pushing B
			// onto [A, B] leaves [A, B] holding the new B.
			if (isLast(_o))
				dropLast();
			while (buffer.size() > size)
				dropFirst();

			appendTail(_o);
			writeBuffer();
		}
		return true;
	}

	public synchronized Object pop(Object _o) {
		synchronized (buffer) {
			if (buffer.size() > 0) {
				Object result = dropFirst(_o);
				if (result != null)
					writeBuffer();
				return result;
			} else
				throw new NoSuchElementException();
		}
	}

	public synchronized Object peek() {
		if (buffer.size() > 0)
			return buffer.get(0);
		else
			throw new NoSuchElementException();
	}

	protected void writeBuffer() {
		try {
			synchronized (buffer) {
				ObjectOutputStream oos = new ObjectOutputStream(
						new FileOutputStream(bufferFile));
				for (Object o : buffer) {
					oos.writeObject(o);
				}
				oos.flush();
				oos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void readBuffer() {
		if (!bufferFile.exists())
			return;
		synchronized (buffer) {
			buffer.clear();
			
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(bufferFile));
				Object o;
				// Reading ends at end of stream, which ObjectInputStream signals with
				// EOFException; any other failure keeps the objects read so far.
				while ((o = ois.readObject()) != null) {
					buffer.add(o);
				}
			} catch (EOFException e) {
				// korrekter Abbruch
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
