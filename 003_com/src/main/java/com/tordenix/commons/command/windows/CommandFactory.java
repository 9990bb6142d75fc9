package com.tordenix.commons.command.windows;

import java.util.List;

/**
 * Builds the file commands of a Windows instance's shell.
 */
public interface CommandFactory {
    CopyCommand copyCommand();

    CreateCommand createCommand();

    DeleteCommand deleteCommand();

    MoveCommand moveCommand();

    SelectCommand selectCommand();

    WebRequestCommand webRequestCommand();

    interface CopyCommand {
        String copyFile(String source, String target);

        String copyRecurse(String source, String target);
    }

    interface CreateCommand {
        String createDir(String path);

        /** One command for each sub folder (relative to root) to make. */
        List<String> createSubDir(String root, List<String> directories);
    }

    interface DeleteCommand {
        String removeFile(String path);

        String removeDir(String path);
    }

    interface MoveCommand {
        String move(String source, String target);
    }

    interface SelectCommand {
        /** Prints the code page name the shell writes its output in. */
        String shellDefaultEncoding();

        /** Prints True when the path exists, else False. */
        String testPath(String path);
    }

    interface WebRequestCommand {
        String webRequest(String url, String target);
    }
}
