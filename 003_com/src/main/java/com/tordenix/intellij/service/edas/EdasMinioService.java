package com.tordenix.intellij.service.edas;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;

import io.minio.MinioClient;
import io.minio.UploadObjectArgs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EdasMinioService implements EdasUploadService {
    private RunProcessHandler runProcessHandler;
    private EdasApiService edasApiService;
    /**
     * volatile so a stop called from another thread is seen by any thread reading the flag.
     */
    private volatile boolean exit=false;

    public EdasMinioService(RunProcessHandler runProcessHandler){
        this.runProcessHandler = runProcessHandler;
        this.edasApiService = new EdasApiService();
    }

    @Override
    public String upload(String regionId, String appId, File file)throws Exception{
        String endpoint = null;
        String ak = null;
        String sk = null;
        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);

        // A missing model or blank endpoint aborts before any network call.
        if (endpointStore.getModel()==null || StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint()))
          throw new Exception("EDAS endpoint is empty.");
            endpoint = endpointStore.getModel().getEdasEndpoint();
            if (!endpoint.startsWith("http")){
                endpoint = "http://"+endpoint;
            }
            AccountStore accountStore = ServiceManager.getService(AccountStore.class);
            AccountWrapper accountWrapper = accountStore.getModel();
            accountWrapper.getCurrentAccount();
            ak="minioadmin";
            sk="minioadmin";
        MinioClient minioClient = MinioClient.builder().endpoint(endpoint).credentials(ak, sk).build();

        //生成packageVersion
        String packageVersion = new SimpleDateFormat("ddHHmmss").format(new Date());
        // E.g. appId "a1" and file "app.jar" give apps/K8S_APP_ID/a1/05140307/app.jar.
        String object = "apps/K8S_APP_ID/"+appId+"/"+packageVersion;
        object += "/"+file.getName();

        String bucket = "edas-center";
        runProcessHandler.printInfo("Uploading to EDAS, this may need a few seconds...");
            UploadObjectArgs args =
                UploadObjectArgs.builder().bucket(bucket).object(object).filename(file.getAbsolutePath()).build();

            // Returns only after a completed upload; any failure throws out of upload, so the
            // success message below follows only a finished upload.
            minioClient.uploadObject(args);
                //如果没有异常，则说明上传成功
                runProcessHandler.printInfo("Upload to EDAS successfully!");

            String downloadEndpoint = "http://edas-minio.edas-oam-system.svc";
                //下载地址
            String downUrl = downloadEndpoint+"/"+bucket+"/"+object;
          return downUrl;
    }

    @Override
    public void stop() {
        exit=true;
    }

}
