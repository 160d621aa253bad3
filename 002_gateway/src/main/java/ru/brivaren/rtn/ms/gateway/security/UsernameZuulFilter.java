/*
 * Zuul pre filter that copies the authenticated user's sid and employee id into headers of the
 * request forwarded downstream. shouldFilter skips requests whose principal is the anonymous user.
 * run then reads the principal from the security context that authentication filled earlier in the
 * same request.
 */
package ru.brivaren.rtn.ms.gateway.security;

import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;

public class UsernameZuulFilter extends ZuulFilter {

    public static final String SID_HEADER =  "sid";
    public static final String EMPLOYEE_ID_HEADER =  "employeeId";
    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        // Zuul runs lower order numbers first, so this runs after pre filters with smaller
        // numbers.
        return 99;
    }

    @Override
    public boolean shouldFilter() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Anonymous requests carry the string principal anonymousUser and are skipped; a null
        // authentication would throw here.
        return !"anonymousUser".equals(authentication.getPrincipal());
    }

    @Override
    public Object run() {
        RequestContext requestContext = RequestContext.getCurrentContext();
        // The cast requires every non-anonymous principal to be MellophoneUserDetails, which is
        // the principal type MellophoneAuthenticationProvider returns.
        MellophoneUserDetails userDetails =
                (MellophoneUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        requestContext.addZuulRequestHeader(SID_HEADER, userDetails.getSid());
        requestContext.addZuulRequestHeader(EMPLOYEE_ID_HEADER, userDetails.getEmployee().getId());
        return null;
    }

}
