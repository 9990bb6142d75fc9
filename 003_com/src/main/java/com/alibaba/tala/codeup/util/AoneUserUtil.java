/*
 * Looks up users in three ways. searchUsers filters the locally stored project members. fetchUser
 * calls a user-info HTTP service. getCurrentUser returns a cached user tied to the current access
 * key, or asks CodeupService and caches the answer. The Retrofit clients and services live in
 * static fields built by reset, which the static initializer runs once. Failures are logged at
 * info level and turned into an empty list or null rather than thrown.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.AoneUserWithPrivateToken;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.CurrentUserStore;
import com.tordenix.intellij.config.OrganizationStore;
import com.tordenix.intellij.config.ProjectMemberStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.config.CurrentUserModel;
import com.tordenix.intellij.model.config.OrganizationModel;
import com.tordenix.intellij.model.config.ProjectMemberModel;
import com.tordenix.intellij.service.codeup.impl.CodeupService;
import com.tordenix.intellij.service.codeup.impl.CodeupServiceImpl;
import com.google.common.collect.Lists;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import okhttp3.OkHttpClient;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public class AoneUserUtil {

    private static com.intellij.openapi.diagnostic.Logger logger = Logger.getInstance(ActionUtil.class);

    private static Retrofit searchClient;
    private static Retrofit fetchClient;
    private static SearchService searchService;
    private static FetchService fetchService;

    static {
        // Runs when the class loads, so both services exist before any lookup.
        reset();
    }

    /**
     * Rebuilds both clients. Both base URLs are read from settings only here, so a changed
     * server setting needs reset to take effect.
     */
    public static void reset() {
        // This snake-case Gson is used only by the search client: a field such as avatarUrl maps
        // to avatar_url. The fetch client is built with the default Gson, which keeps field names
        // as written.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        // A 2-second connect timeout and a 5-second read timeout bound how long any synchronous
        // call can block.
        searchClient = new Retrofit.Builder()
                .client(new OkHttpClient.Builder()
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS).build())
                .baseUrl(TalaForCodeupApplicationSetting.getInstance().getAoneServer())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        searchService = searchClient.create(SearchService.class);
        fetchClient = new Retrofit.Builder()
                .client(new OkHttpClient.Builder()
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS).build())
                .baseUrl(TalaForCodeupApplicationSetting.getInstance().getUserServer())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        fetchService = fetchClient.create(FetchService.class);
    }

    /**
     * Response envelope of the user-info service: the user with its private token plus a success
     * flag. Lombok generates the constructors, accessors, equality, toString and builder.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode
    @Getter
    @Setter
    @Builder
    private static class AoneIdeUserInfo {
        private AoneUserWithPrivateToken object;
        private Boolean successful;

        /**
         * The builder is declared explicitly with the same fields; Lombok fills in its
         * setter-style methods and build().
         */
        public static class AoneIdeUserInfoBuilder {
            private AoneUserWithPrivateToken object;
            private Boolean successful;
        }
    }

    /**
     * A GET request carrying the employee id and region as query parameters; the JSON body is
     * decoded into AoneIdeUserInfo.
     */
    public interface FetchService {
        @Headers("Content-Type: application/json")
        @GET("/service/user/info")
        Call<AoneIdeUserInfo> get(@Query("employeeId") String employeeId, @Query("region") String region);
    }

    /**
     * A GET request carrying the search text as q and the token as private_token; the result is
     * decoded with the snake-case Gson.
     */
    private interface SearchService {
        @Headers("Content-Type: application/json")
        @GET("/api/v3/search/users")
        Call<List<AoneUser>> searchUsers(@Query("q") String q, @Query("private_token") String privateToken);
    }

    /**
     * Members are stored per projectKey. A null map or an unknown key leaves no candidates and
     * yields an empty list. Matching is a case-sensitive substring test on name or email, so an
     * empty keyword keeps every candidate with a non-null name or email. A null keyword throws
     * inside contains and ends in the catch, which returns an empty list.
     */
    public static List<AoneUser> searchUsers(final String projectKey, final String keyword) {
        try {
            ProjectMemberStore projectMemberStore = ServiceManager.getService(ProjectMemberStore.class);
            ProjectMemberModel projectMemberModel = projectMemberStore.getModel();
            Map<String, List<AoneUser>> projectMemberMap = projectMemberModel.getProjectMembers();
            List<AoneUser> candidates = new ArrayList<>();
            if (projectMemberMap != null && projectMemberMap.containsKey(projectKey)) {
                candidates = projectMemberMap.get(projectKey);
            }

            List<AoneUser> result = new ArrayList<>();
            for (AoneUser candidate : candidates) {
                if (isMatch(candidate.getName(), keyword) || isMatch(candidate.getEmail(), keyword)) {
                    result.add(candidate);
                }
            }

            if (result != null) {
                return result;
            }
            logger.info("搜索用户异常, 返回为空, keyword=" + keyword);
            return Lists.newArrayList();
        } catch (final Exception e) {
            logger.info("搜索用户异常, keyword=" + keyword, e);
            return Lists.newArrayList();
        }
    }

    private static boolean isMatch(String name, final String keyword) {
        return name != null && name.contains(keyword);
    }

    /**
     * execute() is synchronous and blocks the calling thread for up to the client timeouts. A
     * missing body, a missing user or a missing private token each yield null, so a non-null
     * result always carries a token.
     */
    public static AoneUserWithPrivateToken fetchUser(final String empId) {
        try {
            // The region query parameter is always "alibaba".
            Call<AoneIdeUserInfo> call = fetchService.get(empId, "alibaba");
            Response<AoneIdeUserInfo> response = call.execute();
            AoneIdeUserInfo result = response.body();
            if (result == null) {
                return null;
            }
            if (result.getObject() == null) {
                return null;
            }
            if (result.getObject().getPrivateToken() == null) {
                return null;
            }
            return result.getObject();
        } catch (final Exception e) {
            logger.info("查询Aone用户异常, empId=" + empId, e);
            return null;
        }
    }

    /**
     * Returns null when the toolkit login check fails. Otherwise it serves the cached user or
     * fetches a fresh one and replaces the cache.
     */
    public static AoneUser getCurrentUser(String organizationId) {
        if(!LoginUtil.checkToolkitLogin()){
            return null;
        }

        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        String ak = accountModel.getAk();
        CurrentUserStore currentUserStore = ServiceManager.getService(CurrentUserStore.class);
        CurrentUserModel currentUserModel = currentUserStore.getModel();

        // The cache counts only when its stored access key equals the current account's ak, so
        // switching accounts forces a new fetch. A cached null user also forces a fetch.
        if (ak != null && currentUserModel.getAccessKey() != null && ak.equals(currentUserModel.getAccessKey())) {
            if (currentUserModel.getAoneUser() != null) {
                return currentUserModel.getAoneUser();
            }
        }

        // A null or empty organization id falls back to the id stored in OrganizationStore.
        if (StringUtils.isEmpty(organizationId)) {
            OrganizationStore organizationStore = ServiceManager.getService(OrganizationStore.class);
            OrganizationModel organizationModel = organizationStore.getModel();
            organizationId = organizationModel.getOrganizationId();
        }

        CodeupService codeupService = CodeupServiceImpl.getInstance();
        AoneUser aoneUser = codeupService.getCurrentUser(organizationId);

        // The cache is overwritten even when aoneUser is null; because a null user never counts as
        // a hit, the next call fetches again.
        CurrentUserModel newUserModel = new CurrentUserModel();
        newUserModel.setAccessKey(ak);
        newUserModel.setAoneUser(aoneUser);
        currentUserStore.setModel(newUserModel);

        return aoneUser;
    }

}
