// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.util;

// marks a JPO that the host serves as a web service
public interface MatrixService {
}
