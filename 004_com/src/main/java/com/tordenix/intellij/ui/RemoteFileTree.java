/*
 * Shows a remote file system, reached through Commons VFS FileObjects, as a single-selection Swing
 * tree whose folder nodes list their children on request and whose nodes offer Download and Upload
 * actions. setRootFileObject installs a hidden root that holds one node for the given object. When
 * that root's URI ends in "/C:", a background job probes further drive roots on the same file
 * system and appends each one that exists, on the UI thread. FolderNode lists and sorts its
 * children each time it is asked, and refreshes the cached listing from the second call on. Both
 * actions first ask for a local target on the UI thread, then run the transfer as a cancellable
 * background task using the host settings carried by the file system's root name.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.fs.HostSettingsGenericFileName;
import com.tordenix.commons.task.FileDownLoadTask;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.task.ILogImpl;
import com.tordenix.intellij.ui.component.tree.AbstractLeafNode;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.tordenix.intellij.ui.component.tree.MyAbstractTree;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.util.PlatformIcons;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.jetbrains.annotations.NotNull;

public class RemoteFileTree extends MyAbstractTree {

	/**
	 * The model starts with a null root, so nothing is drawn until setRootFileObject runs; single
	 * selection gives each action exactly one target node.
	 */
	public RemoteFileTree() {
		DefaultTreeModel model = new DefaultTreeModel(null);
		setModel(model);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Walks from treeNode up to the model's root, so the node must already be attached under that
	 * root before this is called; setRootFileObject therefore adds the node first.
	 */
	private static TreePath getTreePath(TreeNode treeNode, DefaultTreeModel model) {
		TreeNode[] nodes = model.getPathToRoot(treeNode);

		return new TreePath(nodes);
	}

	/**
	 * Each call sets a fresh invisible root and drops whatever was shown before; hiding that root
	 * lets several top-level drive nodes sit side by side. Throws when the object's type cannot be
	 * read.
	 */
	public void setRootFileObject(FileObject rootFileObject) throws FileSystemException {
		DefaultTreeModel model = (DefaultTreeModel) getModel();

		DefaultMutableTreeNode invisibleRoot = new DefaultMutableTreeNode();
		model.setRoot(invisibleRoot);
		setRootVisible(false);

		AbstractNode<?> root;
		if (rootFileObject.isFolder()) {
			root = new FolderNode(rootFileObject);
		} else {
			root = new FileNode(rootFileObject);
		}
		invisibleRoot.add(root);
		// Only folder nodes can hold children, so only they are collapsed here.
		if (root instanceof AbstractUpdateableNode) {
			TreePath path = getTreePath(root, model);
			collapsePath(path);
		}
		String rootPath = rootFileObject.getPublicURIString();
		// A root ending in "/C:" is treated as a drive root. The text before "/C:" is kept and
		// combined with other drive letters, so for a rootPath of P + "/C:" the probes are P +
		// "/D:/", P + "/E:/" and so on.
		if (rootPath.endsWith("/C:")) {
			ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
				String beforePath = rootPath.substring(0, rootPath.length() - 3);
				FileSystemManager manager = rootFileObject.getFileSystem().getFileSystemManager();
				FileSystemOptions options = rootFileObject.getFileSystem().getFileSystemOptions();
				// Codes 68 to 90 give the characters D to Z, so the 23 probes cover every letter
				// after C. A path that does not exist or fails to resolve yields null and is
				// filtered out.
				IntStream.range(0, 23)
						.mapToObj(i -> {
							char disk = (char) (68 + i);
							String path = "/" + disk + ":/";
							try {
								FileObject fo = manager.resolveFile(beforePath + path, options);
								if (fo.exists()) {
									return fo;
								} else {
									return null;
								}

							} catch (Exception e) {
								return null;
							}
						})
						.filter(Objects::nonNull)
						.forEach(fo -> ExecutionUtils.invokeLater(() -> {
							invisibleRoot.add(new FolderNode(fo));
							model.nodeStructureChanged(invisibleRoot);
						}));
			});
		}
	}

	/**
	 * The top of a file system has an empty base name, so a blank name on an object with no parent
	 * is shown as "/". If reading the parent fails, the blank name is kept.
	 */
	private static Function<FileObject, String> NAME_GETTER = (fileObject) -> {
		String name = fileObject.getName().getBaseName();
		try {
			if (StringUtils.isBlank(name) && fileObject.getParent() == null) {
				name = "/";

			}
		} catch (FileSystemException e) {
		}
		return name;
	};

	/**
	 * Folders sort before files, and two folders or two files compare by their FileName. For a
	 * file node1 and a folder node2 it returns 1, which places the file after the folder. Any
	 * failure to read a type becomes an unchecked exception that aborts the whole sort.
	 */
	private static Comparator<AbstractNode<FileObject>> NODE_COMPARATOR = (AbstractNode<FileObject> node1, AbstractNode<FileObject> node2) -> {
		try {
			boolean isFolder1 = node1.getData().isFolder();
			boolean isFolder2 = node2.getData().isFolder();
			if ( (isFolder1 && isFolder2) || (!isFolder1 && !isFolder2)) {
				return node1.getData().getName().compareTo(node2.getData().getName());
			}
			else {
				if (!isFolder1) {
					return 1;
				}
				return -1;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	};

	/**
	 * needRefresh starts false, so the first listing uses whatever VFS already holds; every later
	 * call refreshes the object first, so reopening a folder shows changes made on the remote side
	 * since the last listing.
	 */
	private class FolderNode extends AbstractUpdateableNode<FileObject> {

		private final FileObject fileObject;
		private boolean needRefresh = false;
		public FolderNode(FileObject fileObject) {
			super(fileObject, RemoteFileTree.NAME_GETTER, PlatformIcons.FOLDER_ICON, RemoteFileTree.this);
			this.fileObject = fileObject;
			getActionGroup().add(new MyAbstractAction("Download") {
				@Override
				public void actionPerformed() {
					downloadClicked(fileObject);
				}
			});
			getActionGroup().add(new MyAbstractAction("Upload") {
				@Override
				public void actionPerformed() {
					uploadClicked(fileObject);
				}
			});
		}

		@Override
		public List<AbstractNode<?>> getNewChildren() throws Exception {
			if (needRefresh) {
				fileObject.refresh();
			}
			needRefresh = true;
			// Each child becomes a FolderNode or a FileNode according to its type. A type read
			// failure is rethrown unchecked, so one unreadable child fails the whole listing.
			return Arrays.stream(fileObject.getChildren())
					.map((fileObject -> {
						try {
							if (fileObject.isFolder()) {
								return new FolderNode(fileObject);
							}
							else {
								return new FileNode(fileObject);
							}
						} catch (FileSystemException e) {
							throw new RuntimeException(e);
						}
					}
					))
					.sorted(RemoteFileTree.NODE_COMPARATOR)
					.collect(Collectors.toList());
		}
	}

	/**
	 * Leaf for a single file. Its icon comes from the IDE file type registered for the displayed
	 * name, and it offers only the Download action.
	 */
	private class FileNode extends AbstractLeafNode<FileObject> {

		public FileNode(FileObject fileObject) {
			super(fileObject, NAME_GETTER, FileTypeManager.getInstance().getFileTypeByFileName(NAME_GETTER.apply(fileObject)).getIcon());
			getActionGroup().add(new MyAbstractAction("Download") {
				@Override
				public void actionPerformed() {
					downloadClicked(fileObject);
				}
			});
		}

	}


	/**
	 * Runs later on the UI thread with the tree's modality state, so the folder chooser can open
	 * while a modal dialog is showing; cancelling the chooser ends the action. The root name must
	 * be a HostSettingsGenericFileName, since the host settings are taken from it. The download
	 * runs as a cancellable background task that polls indicator::isCanceled, and any failure is
	 * written to the task's log instead of being thrown.
	 */
	private void downloadClicked(FileObject fileObject) {

		ApplicationManager.getApplication().invokeLater(() -> {
			Project project = ProjectUtil.guessCurrentProject(RemoteFileTree.this);
			FileChooseUtils.chooseFolder(project).ifPresent((folder) -> {
				HostSettingsGenericFileName rootName = (HostSettingsGenericFileName) fileObject.getFileSystem().getRootName();
				HostSettings hostSettings = rootName.getHostSettings();

				new Task.Backgroundable(ProjectUtil.guessCurrentProject(RemoteFileTree.this), "Download from " + hostSettings.getHost(), true) {
					@Override
					public void run(@NotNull ProgressIndicator indicator) {
						ILog ilog = new ILogImpl(project, "Download from " + hostSettings.getHost());
						try {
							PluginUtils.stat(EventTypeEnum.Remote_Files);
							FileDownLoadTask fileDownLoadTask = new FileDownLoadTask(folder, fileObject.getName().getPath(), ilog, indicator::isCanceled, hostSettings);
							fileDownLoadTask.run();
						} catch (Exception e) {
							ilog.error("Download error");
							ilog.error(e);
						}
					}
				}.queue();
			});
		}, ModalityState.stateForComponent(RemoteFileTree.this));
	}

	/**
	 * Same flow as downloadClicked, but the chooser accepts a file or a folder, and the chosen
	 * local path is sent to this remote path. The background task reuses the project found on the
	 * UI thread.
	 */
	private void uploadClicked(FileObject fileObject) {
		ApplicationManager.getApplication().invokeLater(() -> {
			Project project = ProjectUtil.guessCurrentProject(RemoteFileTree.this);
			FileChooseUtils.chooseFileAndFolder(project).ifPresent((path) -> {
				HostSettingsGenericFileName rootName = (HostSettingsGenericFileName) fileObject.getFileSystem().getRootName();
				HostSettings hostSettings = rootName.getHostSettings();

				new Task.Backgroundable(project, "Upload to " + hostSettings.getHost(), true) {
					@Override
					public void run(@NotNull ProgressIndicator indicator) {
						ILog ilog = new ILogImpl(project, "Upload to " + hostSettings.getHost());
						try {
							PluginUtils.stat(EventTypeEnum.Remote_Files);
							SshUploadTask sshUploadTask = new SshUploadTask(ilog, indicator::isCanceled, hostSettings, fileObject.getName().getPath(),
									path, null, null, "intellij");
							sshUploadTask.run();
						} catch (Exception e) {
							ilog.error("upload error");
							ilog.error(e);
						}
					}
				}.queue();
			});
		}, ModalityState.stateForComponent(RemoteFileTree.this));
	}
}
