/*
 * Stands in for the NSI employee directory by answering two POST lookups from a fixed, in-memory
 * list of four employees. Name search returns every entry whose full name contains the requested
 * text, and SID lookup returns at most the first entry with an equal SID. Both serialize a list of
 * IasbpEmployeeDto through the injected Jackson mapper, so the DTO's annotations set the output
 * keys. The same static list is also read by MellophoneStub to check logins.
 */
package ru.brivaren.rtn.ms.config.iasbp.stub;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Заглушка для сервиса НСИ.
 */
@RestController
@RequestMapping("/rest/nsi")
@SuppressWarnings("PMD")
public class NsiStub {

    /**
     * Built once at class load by Arrays.asList, so the list has a fixed size: set works but add
     * or remove throws. The petrov_aa and admin entries share one full name, so a name search
     * matching it returns both.
     */
    public static final List<IasbpEmployeeDto> EMPLOYEES;

    static {
        EMPLOYEES = Arrays.asList(
                new IasbpEmployeeDto()
                        .setId("petrov_aa")
                        .setFio("Петров Андрей Алексеевич")
                        .setShowName("Петров А.А.")
                        .setSid("S-1-5-21-2127521184-1604012920-1887927527-72713"),
                new IasbpEmployeeDto()
                        .setId("admin")
                        .setFio("Петров Андрей Алексеевич")
                        .setShowName("Петров А.А.")
                        .setSid("S-2-5-21-2127521184-1604012920-1887927527-72713"),
                new IasbpEmployeeDto()
                        .setId("sidrov_ip")
                        .setFio("Сидров Иван Петрович")
                        .setShowName("Сидров И.П.")
                        .setSid("S-3-5-21-2127521184-1604012920-1887927527-72713"),
                new IasbpEmployeeDto()
                        .setId("gorbunkov_ss")
                        .setFio("Горбунков Семен Семенович")
                        .setShowName("Горбунков С.С.")
                        .setSid("S-4-5-21-2127521184-1604012920-1887927527-72713")
        );
    }

    /**
     * Spring's configured mapper applies the DTO annotations, so output uses show_as and leaves
     * out sid.
     */
    @Autowired
    private ObjectMapper mapper;

    @PostMapping(
            path = "/employees_by_name",
            produces = MediaType.TEXT_XML_VALUE
    )
    public String getEmployeesByName(@RequestBody IasbpEmployeesByNameRequest request)
            throws IOException {
        // Matching is a case-sensitive substring test in list order: "Петров" selects the first
        // two entries, "петров" none, and an empty search string selects all four.
        List<IasbpEmployeeDto> results = new ArrayList<>();
        for (IasbpEmployeeDto e : EMPLOYEES) {
            if (e.getFio().contains(request.getSearch())) {
                results.add(e);
            }
        }
        // Written as a JSON array of objects with id, fio and show_as, or "[]" when nothing
        // matched.
        return mapper.writeValueAsString(results);
    }

    @PostMapping(
            value = "/employee_by_sid",
            produces = MediaType.TEXT_XML_VALUE
    )
    @NotBlank
    String getEmployeeBySid(@RequestBody IasbpEmployeeBySidRequest request) throws IOException {
        // The stored SID is the receiver of equals, so a request without a sid matches nothing and
        // falls through to the empty result.
        for (IasbpEmployeeDto e : EMPLOYEES) {
            if (e.getSid().equals(request.getSid())) {
                return mapper.writeValueAsString(Collections.singletonList(e));
            }
        }
        // An unknown SID is answered with an empty array rather than an error status.
        return mapper.writeValueAsString(Collections.emptyList());
    }

    @Data
    static class IasbpEmployeeBySidRequest {
        private String originator;
        private String sid;
    }

    @Data
    static class IasbpEmployeesByNameRequest {
        private Integer limit;
        private String originator;
        /**
         * Binds the request's string_to_search key to this field.
         */
        @JsonProperty("string_to_search")
        private String search;
    }

    @Data
    @Accessors(chain = true)
    public static class IasbpEmployeeDto {

        private String id;

        private String fio;

        @JsonProperty("show_as")
        private String showName;

        /**
         * Keeps the SID out of every JSON response, while Java code still reads it for lookup and
         * login.
         */
        @JsonIgnore
        private String sid;
    }

}
